/*
 * Checks two features that depend on the app's background poll of the server: messages shown as
 * notifications, and day stock shown on the ordering buttons. Each test changes server data, then
 * calls startCheckingForMessagesThread to force another poll. It then waits for the notification
 * manager or the drawn button texts to reflect the change. shown() reads a custom-drawn view by
 * capturing the texts it draws onto a recording Canvas. placeOrderOnAnotherTill posts a SOAP order
 * directly to the server.
 */
package nl.alriza.mpluskassa;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.alriza.mpluskassa.Activities.OrderingActivity;
import nl.alriza.mpluskassa.Activities.TableGroupSelectionScreenActivity;
import nl.alriza.mpluskassa.CustomWidgets.ButtonLayoutView;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesAndStockTest extends AppTest {
    @Test
    public void newMessagesShowAsNotificationsOnce() {
        // The general settings as an earlier start left them, with "show messages" checked.
        RuntimeEnvironment.getApplication().getSharedPreferences("GeneralSettings", 0).edit()
                .putString("ChangeSettingsPass", "0000").putBoolean("ToonBerichten", true).commit();
        login("anna", "1234");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The message in the stand-in's data comes with the first poll after login.
        assertTrue(waitFor(() -> notifications.getNotification(1) != null));
        assertEquals("Keuken", title(notifications.getNotification(1)));
        assertEquals("Dagschotel bijna op", text(notifications.getNotification(1)));

        // The waiter swipes it away; a new message comes in and the next poll runs.
        manager.cancel(1);
        long id = server.addMessage("Bar", "Tafel 5 wil afrekenen");
        SettingsDatabase.INSTANCE.startCheckingForMessagesThread();
        assertTrue(waitFor(() -> notifications.getNotification((int) id) != null));
        assertEquals("Bar", title(notifications.getNotification((int) id)));
        assertEquals("Tafel 5 wil afrekenen", text(notifications.getNotification((int) id)));
        // Only the new message may be posted, so id 1 stays absent and exactly one notification
        // remains.
        assertNull(notifications.getNotification(1));
        assertEquals(1, notifications.size());
    }

    @Test
    public void buttonShowsTheStockAfterTheNextPoll() throws Exception {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        ListView tableList = tables.findViewById(R.id.ActSelectTableGroup_lvTables);
        // Waits until the table list has loaded before typing table 2 and pressing Order.
        assertTrue(waitFor(() -> tableList.getAdapter().getCount() > 0));
        press(tables.findViewById(R.id.ActSelectTableGroup_cmdTwo));
        tables.findViewById(R.id.ActSelectTG_cmdOrder).performClick();
        OrderingActivity ordering = next(tables, OrderingActivity.class);
        ButtonLayoutView buttons = ordering.findViewById(R.id.ButtonLayoutFragment_Buttonlayout);
        // The view has no size before its first layout, and shown() cannot make a bitmap of width
        // 0.
        assertTrue(waitFor(() -> buttons.getWidth() > 0));
        touch(buttons, buttons.getWidth() * 3 / 8f, 1); // main group Keuken: second column, top row
        // The button caption adds the stock in brackets, 5 at the start.
        assertTrue(waitFor(() -> shown(buttons).contains("Dagschotel (5)")));

        // Another till orders two dishes of the day; after the next poll the button shows 3.
        placeOrderOnAnotherTill(5, 203, 2);
        // The server must already have taken the order: 5 minus 2 leaves 3. compareTo ignores
        // BigDecimal scale, so 3 and 3.00 both pass.
        assertEquals(0, BigDecimal.valueOf(3).compareTo(server.stock(203)));
        SettingsDatabase.INSTANCE.startCheckingForMessagesThread();
        // The button changes only after the forced poll brings the new stock.
        assertTrue(waitFor(() -> shown(buttons).contains("Dagschotel (3)")));
    }

    /** The texts the view draws, in drawing order, joined by spaces. */
    private static String shown(View view) {
        List<String> texts = new ArrayList<>();
        // A Canvas over a real bitmap the size of the view, whose text calls only record the text.
        // The bitmap is needed because view.draw expects a usable canvas, and width and height
        // must be above 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                // The ranged variants keep only the drawn slice, from start to end or index plus
                // count, so texts cut from a longer buffer come out right.
                texts.add(text.substring(start, end));
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                texts.add(new String(text, index, count));
            }

            // drawTextRun is caught as well, so text drawn by either call ends up in the list.
            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }

            @Override
            public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
                texts.add(new String(text, index, count));
            }
        };
        view.draw(canvas);
        // Joined with spaces, so a caption such as "Dagschotel (5)" can be found with contains.
        return String.join(" ", texts);
    }

    /** A placeTableOrder from till 2, as the back-office gets it from another device. */
    private void placeOrderOnAnotherTill(int table, long article, int quantity) throws Exception {
        // Workplace 2, employee 1, branch 1 and sub number 1 are fixed; only the table, article
        // and quantity vary, here table 5, article 203, quantity 2.
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:n0=\"urn:mplusqapi\"><v:Body>"
                + "<n0:placeTableOrder><n0:request><n0:workplaceNumber>2</n0:workplaceNumber><n0:employeeNumber>1</n0:employeeNumber>"
                + "<n0:tableOrderIdentifier><n0:branchNumber>1</n0:branchNumber><n0:tableNumber>" + table + "</n0:tableNumber>"
                + "<n0:tableSubNumber>1</n0:tableSubNumber></n0:tableOrderIdentifier>"
                + "<n0:lines><n0:articleNumber>" + article + "</n0:articleNumber><n0:data><n0:quantity>" + quantity
                + "</n0:quantity></n0:data></n0:lines></n0:request></n0:placeTableOrder></v:Body></v:Envelope>";
        // Sent to the server's root path as a SOAP POST in UTF-8, bypassing the app under test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a refused request fails the test here or
        // at the OK check below.
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("PLACE-TABLE-ORDER-RESULT-OK"));
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null" rather than throwing, so a missing
        // title fails the equality check.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
