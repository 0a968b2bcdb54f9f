/*
 * Checks payment by QR code from the extended pay screen through to the server. The pay screen
 * starts the QR screen for a result. The test builds that screen from the recorded intent, reads
 * the code off its image, and triggers the customer's payment through an HTTP call to the test
 * server. It then hands the QR screen's result back to the pay screen. A paid run must close table
 * 3.1 and print a receipt. A cancelled run must leave the order and the print queue as they were.
 */
package nl.alriza.mpluskassa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import host.Device;
import nl.alriza.mpluskassa.Activities.PayActivity;
import nl.alriza.mpluskassa.Activities.PayExtendedActivity;
import nl.alriza.mpluskassa.Activities.TableGroupSelectionScreenActivity;
import nl.alriza.mpluskassa.Activities.WebhookExternalPaymentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExternalPaymentTest extends AppTest {
    @Test
    public void qrCodePaymentPaysTheTableOnceTheProviderHasIt() throws Exception {
        PayExtendedActivity pay = payExtended();
        ShadowActivity.IntentForResult started = payByQr(pay);
        // Robolectric records started activities without launching them, so the QR screen is built
        // here from the exact intent the pay screen started.
        WebhookExternalPaymentActivity qr = Robolectric.buildActivity(WebhookExternalPaymentActivity.class, started.intent).setup().get();
        String code = qrCode(qr);
        assertTrue(qr.findViewById(R.id.btnCancel).isShown());   // waiting for the customer
        // After a second and a half of device time the screen must still be waiting, because
        // nothing has been paid yet.
        Device.run(1500);
        assertTrue(qr.findViewById(R.id.btnCancel).isShown());

        String reply = customerPays();
        assertTrue(reply, reply.startsWith("200 paid "));
        // Ties the QR text to this payment: for a reply of "200 paid X" the code must read the
        // fixed prefix, then X, then ":3750", the table total passed as the amount extra.
        assertEquals("STANDIN-PAY:" + reply.substring("200 paid ".length()) + ":3750", code);
        assertTrue(waitFor(() -> qr.findViewById(R.id.btnNextCustomer).isShown()));
        assertTrue(qr.findViewById(R.id.imgCodeConfirmed).isShown());
        qr.findViewById(R.id.btnNextCustomer).performClick();
        assertTrue(qr.isFinishing());
        // Delivers the QR screen's result code and intent to the pay screen, as the system would
        // on return.
        shadowOf(pay).receiveResult(started.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());

        assertTrue(waitFor(() -> toastShows(pay.getString(R.string.order_is_paid))));
        next(pay, TableGroupSelectionScreenActivity.class);
        // A paid table has no open order left on the server, and the first print job carries the
        // QRPAY method.
        assertNull(server.order(3, 1));
        assertTrue(server.printQueue().get(0).contains("QRPAY"));
    }

    @Test
    public void cancelledQrCodePaymentLeavesTheTableOpen() throws Exception {
        PayExtendedActivity pay = payExtended();
        ShadowActivity.IntentForResult started = payByQr(pay);
        WebhookExternalPaymentActivity qr = Robolectric.buildActivity(WebhookExternalPaymentActivity.class, started.intent).setup().get();
        qrCode(qr);
        qr.findViewById(R.id.btnCancel).performClick();
        assertTrue(waitFor(() -> qr.findViewById(R.id.btnExit).isShown()));
        // Once the screen has cancelled, the server no longer has a payment for the customer to
        // pay.
        assertEquals("404 not found", customerPays());     // the stand-in has it cancelled
        qr.findViewById(R.id.btnExit).performClick();
        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qr).getResultCode());
        shadowOf(pay).receiveResult(started.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        // A cancelled result keeps the pay screen open with the full 3750 still on the order and
        // nothing printed.
        assertFalse(pay.isFinishing());
        assertEquals(3750, server.order(3, 1).totalIncl());
        assertTrue(server.printQueue().isEmpty());
    }

    /** The outside event: the customer pays the latest started payment at the provider. */
    private String customerPays() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/standin/pay-external").openConnection();
        // Reads the body from the input stream for statuses below 400 and from the error stream
        // otherwise, so both outcomes come back as "status body", e.g. "404 not found".
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    private PayExtendedActivity payExtended() {
        TableGroupSelectionScreenActivity tables = login("anna", "1234");
        PaymentTest.selectTable(tables, 3, 1);
        tables.findViewById(R.id.ActSelectTG_cmdPay).performClick();
        PayActivity pay = next(tables, PayActivity.class);
        pay.findViewById(R.id.ActPay_cmdContinue).performClick();
        return next(pay, PayExtendedActivity.class);
    }

    /** Puts the whole amount on the QR method and pays; returns the started QR screen's intent. */
    private static ShadowActivity.IntentForResult payByQr(PayExtendedActivity pay) {
        pay.findViewById(R.id.act_pay_payment_methods).findViewWithTag("QRPAY").performClick();
        pay.findViewById(R.id.cmdPay).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the intent it found;
        // getNextStartedActivityForResult removes it from the recorded list.
        assertTrue(waitFor(() -> (started[0] = shadowOf(pay).getNextStartedActivityForResult()) != null));
        assertEquals(WebhookExternalPaymentActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // The whole amount goes to the QR method, so the amount extra must equal the table total;
        // 0 means the extra was absent.
        assertEquals(3750, started[0].intent.getIntExtra("amount", 0));
        return started[0];
    }

    /** Waits for the QR code on the screen and reads it. */
    private static String qrCode(WebhookExternalPaymentActivity qr) throws Exception {
        ImageView image = qr.findViewById(R.id.imgCode);
        assertTrue(waitFor(() -> image.isShown() && image.getDrawable() instanceof BitmapDrawable));
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the image row by row into the array, with a stride of one bitmap width, as
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Read as a pure code: drawn before the screen's first layout, it has one pixel a module.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

}
