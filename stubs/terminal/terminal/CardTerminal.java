// Stand-in for the card payment terminal: its TCP protocol (4-byte big-endian length + UTF-8 XML) on 127.0.0.1.
// Approve/decline rule: a payment whose cents are 13 (e.g. 6.13) is declined; declineNext(true) declines the next payment too.
package terminal;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Each request connection gets its own thread, so an AbortRequest can arrive while a payment waits
 * for the card (setCardWait, default 500 ms). A payment shows "Amount EUR x.xx" / "Insert card" on
 * the cashier display, prints a customer and a merchant receipt and an E-Journal record, shows the
 * result and only then answers the CardServiceResponse. TicketReprint prints the last receipts again.
 */
public class CardTerminal {
    private static final String XMLNS = "http://www.nrf-arts.org/IXRetail/namespace";
    private static final String TERMINAL_ID = "T0001";
    /**
     * Every payment reports this same card circuit and masked number, because no card is read in
     * this stub; a real terminal reports the card that was actually presented.
     */
    private static final String CARD_CIRCUIT = "MAESTRO";
    private static final String MASKED_CARD = "xxxxxxxxxxxx4321";
    private static final InetAddress LOCALHOST = InetAddress.getLoopbackAddress();

    private final ServerSocket server;
    private final int listenPort;
    private final Thread acceptThread;
    private final List<String> displayTexts = Collections.synchronizedList(new ArrayList<>());
    private final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    // Guarded by this.
    private boolean declineNext;
    private boolean hangUpNext;
    private long cardWaitMillis = 500;
    private int stan;
    private Payment current;
    private List<Receipt> lastReceipts = new ArrayList<>();

    private record Receipt(String ticketType, List<String> lines) {
    }

    private static class Payment {
        final String requestId;
        final CountDownLatch abortRequested = new CountDownLatch(1);
        final CountDownLatch abortAnswered = new CountDownLatch(1);
        boolean abortable = true;
        boolean aborted;

        Payment(String requestId) {
            this.requestId = requestId;
        }
    }

    private CardTerminal(ServerSocket server, int listenPort) {
        this.server = server;
        this.listenPort = listenPort;
        acceptThread = new Thread(this::acceptLoop, "CardTerminal");
        acceptThread.setDaemon(true);
    }

    /** requestPort 0 picks a free port; listenPort is where the app listens for DeviceRequests. */
    public static CardTerminal start(int requestPort, int listenPort) throws IOException {
        CardTerminal terminal = new CardTerminal(new ServerSocket(requestPort, 50, LOCALHOST), listenPort);
        terminal.acceptThread.start();
        return terminal;
    }

    public static void main(String[] args) throws Exception {
        CardTerminal terminal = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("Card terminal on 127.0.0.1:" + terminal.getRequestPort() + ", device requests to port " + args[1]);
        terminal.acceptThread.join();
    }

    public int getRequestPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    public synchronized void declineNext(boolean decline) {
        declineNext = decline;
    }

    /** The next payment runs to its end, but its answer is lost: the connection is closed instead. */
    public synchronized void hangUpNext(boolean hangUp) {
        hangUpNext = hangUp;
    }

    /** How long a payment waits for the card, i.e. how long it can be aborted (at most 40 s). */
    public synchronized void setCardWait(long millis) {
        cardWaitMillis = Math.min(millis, 40000);
    }

    /** Every CashierDisplay output sent, its lines joined with "\n". */
    public List<String> getDisplayTexts() {
        synchronized (displayTexts) {
            return new ArrayList<>(displayTexts);
        }
    }

    /** Every receipt sent to the Printer (reprints included), its lines joined with "\n". */
    public List<String> getPrinted() {
        synchronized (printed) {
            return new ArrayList<>(printed);
        }
    }

    /** Every request received, as "RequestType RequestID". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> handle(socket), "CardTerminal request");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException ignored) {
                // Closed by stop().
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60000);
            Element request = parse(readMessage(s));
            String type = request.getAttribute("RequestType");
            String id = request.getAttribute("RequestID");
            String ws = request.getAttribute("WorkstationID");
            requests.add(type + " " + id);
            switch (type) {
                case "CardPayment":
                    String amount = request.getElementsByTagName("TotalAmount").item(0).getTextContent().trim();
                    String answer = pay(id, ws, new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP));
                    synchronized (this) {
                        if (hangUpNext) {
                            hangUpNext = false;
                            break;
                        }
                    }
                    writeMessage(s, answer);
                    break;
                case "AbortRequest":
                    abort(s, id, ws);
                    break;
                case "TicketReprint":
                    writeMessage(s, reprint(id, ws));
                    break;
                default:
                    writeMessage(s, response(type, ws, id, "Failure", ""));
            }
        } catch (Exception ignored) {
            // The app closed the connection or sent something unreadable: nothing to answer.
        }
    }

    private String pay(String id, String ws, BigDecimal amount) throws InterruptedException {
        Payment payment = new Payment(id);
        long cardWait;
        synchronized (this) {
            current = payment;
            cardWait = cardWaitMillis;
        }
        try {
            String amountText = "EUR " + amount.toPlainString();
            display(id, ws, "Amount " + amountText, "Insert card");
            // No card is read here: once the wait ends without an abort, the payment goes on as if
            // a card had been inserted, whereas a real terminal needs a card before it can
            // continue.
            payment.abortRequested.await(cardWait, TimeUnit.MILLISECONDS);
            boolean declined;
            int number;
            synchronized (this) {
                payment.abortable = false;
                declined = declineNext || amount.unscaledValue().abs().intValue() % 100 == 13;
                if (!payment.aborted)
                    declineNext = false;
                number = payment.aborted ? stan : ++stan;
            }
            if (payment.aborted) {
                // The abort is answered first: both answers set the state of the same transaction.
                payment.abortAnswered.await(10, TimeUnit.SECONDS);
                display(id, ws, "Transaction aborted");
                return response("CardPayment", ws, id, "Aborted", terminal(number));
            }

            OffsetDateTime now = OffsetDateTime.now();
            String approvalCode = String.format("%06d", Math.floorMod(number * 7919L + amount.unscaledValue().longValue(), 1000000L));
            List<String> body = new ArrayList<>(List.of(
                    "Terminal " + TERMINAL_ID,
                    "Date " + now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                    "STAN " + number,
                    "Card " + CARD_CIRCUIT + " " + MASKED_CARD,
                    "Amount " + amountText));
            if (!declined)
                body.add("Approval code " + approvalCode);
            body.add(declined ? "DECLINED" : "APPROVED");
            List<Receipt> receipts = List.of(receipt("CustomerReceipt", "CUSTOMER RECEIPT", body),
                    receipt("MerchantReceipt", "MERCHANT RECEIPT", body));
            for (Receipt receipt : receipts)
                print(id, ws, receipt);
            synchronized (this) {
                lastReceipts = receipts;
            }
            device(id, ws, "<Output OutDeviceTarget=\"E-Journal\"><E-Journal>" + esc(String.join("; ", body)) + "</E-Journal></Output>");
            display(id, ws, declined ? "Declined" : "Approved");

            String authorisation = "<Authorisation TimeStamp=\"" + now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx")) + "\""
                    + (declined ? "" : " ApprovalCode=\"" + approvalCode + "\"")
                    + " CardCircuit=\"" + CARD_CIRCUIT + "\" MaskedCardNumber=\"" + MASKED_CARD + "\" ReceiptCopies=\"1\""
                    + " RequestSignature=\"false\" RequestIdentification=\"false\" RequestMerchantSignature=\"false\"/>";
            // Tender last and Authorisation last in Tender, as the app's parser expects.
            return response("CardPayment", ws, id, declined ? "Failure" : "Success", terminal(number)
                    + "<Tender LanguageCode=\"nl\"><TotalAmount Currency=\"EUR\">" + amount.toPlainString() + "</TotalAmount>"
                    + authorisation + "</Tender>");
        } finally {
            synchronized (this) {
                if (current == payment)
                    current = null;
            }
        }
    }

    /** Aborts the payment in progress with this RequestID; with none in progress it is a reset and succeeds. */
    private void abort(Socket socket, String id, String ws) throws IOException {
        Payment payment;
        synchronized (this) {
            payment = current != null && current.requestId.equals(id) ? current : null;
            if (payment != null && payment.abortable) {
                payment.abortable = false;
                payment.aborted = true;
                payment.abortRequested.countDown();
            }
        }
        try {
            writeMessage(socket, response("AbortRequest", ws, id, payment == null || payment.aborted ? "Success" : "Failure", ""));
            // The app closes the connection once it has read the answer.
            socket.setSoTimeout(5000);
            socket.getInputStream().read();
        } finally {
            if (payment != null)
                payment.abortAnswered.countDown();
        }
    }

    private String reprint(String id, String ws) {
        List<Receipt> receipts;
        int number;
        synchronized (this) {
            receipts = lastReceipts;
            number = stan;
        }
        for (Receipt receipt : receipts)
            print(id, ws, receipt);
        return response("TicketReprint", ws, id, receipts.isEmpty() ? "Failure" : "Success", terminal(number));
    }

    private static Receipt receipt(String ticketType, String title, List<String> body) {
        List<String> lines = new ArrayList<>();
        lines.add(title);
        lines.addAll(body);
        return new Receipt(ticketType, lines);
    }

    private void display(String id, String ws, String... lines) {
        displayTexts.add(String.join("\n", lines));
        StringBuilder output = new StringBuilder("<Output OutDeviceTarget=\"CashierDisplay\">");
        for (String line : lines)
            output.append("<TextLine>").append(esc(line)).append("</TextLine>");
        device(id, ws, output.append("</Output>").toString());
    }

    private void print(String id, String ws, Receipt receipt) {
        printed.add(String.join("\n", receipt.lines()));
        StringBuilder output = new StringBuilder("<Output OutDeviceTarget=\"Printer\" TicketType=\"" + receipt.ticketType() + "\" ReceiptCopies=\"1\">");
        for (int i = 0; i < receipt.lines().size(); i++)
            output.append(i == 0 ? "<TextLine Height=\"2\">" : "<TextLine>").append(esc(receipt.lines().get(i))).append("</TextLine>");
        device(id, ws, output.append("</Output>").toString());
    }

    /** One connection to the app's listener per DeviceRequest; true if the app answered Success. */
    private boolean device(String id, String ws, String output) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceRequest xmlns=\"" + XMLNS + "\" RequestType=\"Output\" WorkstationID=\""
                + esc(ws) + "\" RequestID=\"" + esc(id) + "\">" + output + "</DeviceRequest>";
        try (Socket socket = new Socket(LOCALHOST, listenPort)) {
            socket.setSoTimeout(45000);
            writeMessage(socket, xml);
            return "Success".equals(parse(readMessage(socket)).getAttribute("OverallResult"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String terminal(int number) {
        return "<Terminal TerminalID=\"" + TERMINAL_ID + "\" STAN=\"" + number + "\"/>";
    }

    private static String response(String type, String ws, String id, String result, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CardServiceResponse xmlns=\"" + XMLNS + "\" RequestType=\"" + esc(type)
                + "\" WorkstationID=\"" + esc(ws) + "\" RequestID=\"" + esc(id) + "\" OverallResult=\"" + result + "\">"
                + body + "</CardServiceResponse>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Element parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    private static byte[] readMessage(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] message = new byte[in.readInt()];
        in.readFully(message);
        return message;
    }

    /** Length and payload in one write: the app reads the length with a single read. */
    private static void writeMessage(Socket socket, String xml) throws IOException {
        byte[] payload = xml.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(ByteBuffer.allocate(4 + payload.length).putInt(payload.length).put(payload).array());
        out.flush();
    }
}
