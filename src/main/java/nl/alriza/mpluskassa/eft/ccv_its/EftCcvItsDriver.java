/*
 * Drives payments, reprints, last-message repeats and aborts against a CCV ITS terminal over TCP
 * for IEftDriver. Each public call builds an XML request with CardServiceRequestBuilder and runs a
 * Communicator on a new thread, which connects, sends one length-prefixed message through
 * ItsOpiUtil, reads one reply and reports it to the IPaymentEventHandler. Except for aborts, calls
 * first make sure a DeviceRequestListener runs on the listen port, so the terminal can send device
 * requests back during the exchange. The synchronized methods share communicatorThread and
 * deviceRequestListener; the newest non-abort exchange owns the listener and stops it when it
 * ends. A failed payment carrying Flexo data is offered to the handler for payment on the card
 * UID.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

import android.util.JsonWriter;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeUnit;

import nl.alriza.mpluskassa.eft.EftResult;
import nl.alriza.mpluskassa.eft.EftTransaction;
import nl.alriza.mpluskassa.eft.EftTransactionState;
import nl.alriza.mpluskassa.eft.IEftDriver;
import nl.alriza.mpluskassa.eft.IPaymentEventHandler;
import nl.alriza.mpluskassa.eft.UidPaymentResult;
import nl.alriza.mpluskassa.util.Conversion;
import nl.alriza.mpluskassa.util.StringUtils;

public class EftCcvItsDriver implements IEftDriver {
    private static final String TAG = "EftCcvItsDriver";
    private CardServiceRequestBuilder cardServiceRequestBuilder = null;
    private CardServiceResponseParser cardServiceResponseParser = new CardServiceResponseParser();
    private ServiceRequestBuilder serviceRequestBuilder = null;

    private EftCcvItsConfiguration configuration;
    private DeviceRequestListener deviceRequestListener = null;
    private Thread deviceRequestListenerThread = null;

    /**
     * Built once from the configured address and request port; the Flexo follow-up connection
     * reuses it too.
     */
    private InetSocketAddress terminalAddress = null;

    /**
     * Thread of the newest non-abort exchange; onDeviceRequestTimeout interrupts it, and
     * stopDeviceRequestListenerFor compares finishing threads against it.
     */
    private Thread communicatorThread;

    public EftCcvItsDriver(EftCcvItsConfiguration config) {
        configuration = config;
        terminalAddress = new InetSocketAddress(configuration.terminalAddress, configuration.requestPort);
        cardServiceRequestBuilder = new CardServiceRequestBuilder(configuration.workstationId, 1, configuration.useLocalPrinter);
        serviceRequestBuilder = new ServiceRequestBuilder(configuration.workstationId);
    }

    /**
     * Creates and starts the listener lazily; when init fails the reference is cleared so the next
     * call tries again, and an existing listener is reused as is.
     */
    private boolean startListener() {
        if (deviceRequestListener == null) {
            deviceRequestListener = new DeviceRequestListener(this, configuration.workstationId, configuration.listenPort);
            if (deviceRequestListener.init()) {
                deviceRequestListenerThread = new Thread(deviceRequestListener, "deviceRequestListenerThread");
                deviceRequestListenerThread.start();
                return true;
            }
            deviceRequestListener = null;
            return false;
        }
        return true;
    }

    /**
     * Interrupting the communicator makes its blocking channel read fail with
     * ClosedByInterruptException, an AsynchronousCloseException, which run reports as a time-out.
     */
    synchronized void onDeviceRequestTimeout() {
        deviceRequestListener = null;
        if (communicatorThread != null)
            communicatorThread.interrupt();
    }

    /**
     * Unlike startPayment and reprintTicket, the request is sent even when the listener cannot be
     * started.
     */
    public synchronized void repeatLastMessage(EftTransaction eft_tx, IPaymentEventHandler paymentEventHandler) {
        if (startListener())
            deviceRequestListener.setPaymentEventHandler(paymentEventHandler);

        String requestId = Integer.toString(eft_tx.txid);

        byte[] request = cardServiceRequestBuilder.buildRepeatLastMessageRequest(requestId, eft_tx.employeeNumber);
        communicatorThread = new Thread(
                new Communicator(eft_tx, paymentEventHandler, request, false), "Reprint");
        communicatorThread.start();
    }

    /**
     * Not synchronized and leaves communicatorThread alone, so the abort runs beside the exchange
     * it cancels; its Communicator is flagged as abort so it never stops that exchange's listener.
     */
    @Override
    public void abortRequest(IPaymentEventHandler paymentEventHandler, EftTransaction eft_tx) {
        String requestId = Integer.toString(eft_tx.txid);

        byte[] request = cardServiceRequestBuilder.buildAbortRequest(requestId, eft_tx.employeeNumber);
        Thread thread = new Thread(new Communicator(eft_tx, paymentEventHandler, request, true), "AbortRequest");
        thread.start();
    }

    @Override
    public synchronized void startPayment(IPaymentEventHandler paymentEventHandler, EftTransaction eft_tx) {
        if (startListener()) {
            deviceRequestListener.setPaymentEventHandler(paymentEventHandler);

            // Flexo is enabled in the request only when the handler accepts UID payment callbacks.
            CardServiceRequestBuilder.Flexo allowFlexo;
            if (paymentEventHandler.getAllowUidCallback())
                allowFlexo = CardServiceRequestBuilder.Flexo.ENABLE;
            else
                allowFlexo = CardServiceRequestBuilder.Flexo.DISABLE;

            String requestId = Integer.toString(eft_tx.txid);

            byte[] request = cardServiceRequestBuilder.buildPaymentRequest(requestId, eft_tx.amountCents, eft_tx.employeeNumber, allowFlexo);
            communicatorThread = new Thread(
                    new Communicator(eft_tx, paymentEventHandler, request, false), "CardPayment");
            communicatorThread.start();
        } else {
            paymentEventHandler.onResult(EftResult.FAILED, null, "Kan geen verzoeken van terminal ontvangen");
        }
    }

    /**
     * Same flow as startPayment, but builds a reprint request and never sets Flexo.
     */
    @Override
    public synchronized void reprintTicket(IPaymentEventHandler paymentEventHandler, EftTransaction eft_tx) {
        if (startListener()) {
            deviceRequestListener.setPaymentEventHandler(paymentEventHandler);

            String requestId = Integer.toString(eft_tx.txid);

            byte[] request = cardServiceRequestBuilder.buildReprintTicketRequest(requestId, eft_tx.employeeNumber);
            communicatorThread = new Thread(
                    new Communicator(eft_tx, paymentEventHandler, request, false), "Reprint");
            communicatorThread.start();
        } else {
            paymentEventHandler.onResult(EftResult.FAILED, null, "Kan geen verzoeken van terminal ontvangen");
        }
    }

    /**
     * Called only through stopDeviceRequestListenerFor, so it runs under the driver's lock.
     */
    private void stopDeviceRequestListener() {
        if (deviceRequestListenerThread != null) {
            deviceRequestListenerThread.interrupt();
            deviceRequestListenerThread = null;
        }
        deviceRequestListener = null;
    }

    /**
     * A finishing exchange stops the listener only if no newer request has replaced
     * communicatorThread, so an older thread cannot tear down the listener a newer payment relies
     * on.
     */
    private synchronized void stopDeviceRequestListenerFor(Thread owner) {
        if (communicatorThread == owner)
            stopDeviceRequestListener();
    }

    /**
     * One request/response exchange: connect, send, read one reply, handle it. In every path the
     * channel is closed, and for non-abort requests the listener is stopped unless a newer request
     * has taken it over.
     */
    private class Communicator implements Runnable {
        private EftTransaction eft_tx;
        private byte[] request;
        private IPaymentEventHandler paymentEventHandler;
        /**
         * Shared by run, SendRequest and the Flexo path; handleCardServiceResponse swaps in a
         * second connection, which run's finally then closes.
         */
        SocketChannel channel = null;
        String requestIdStr;
        /**
         * True for aborts; such exchanges leave the device request listener running.
         */
        private boolean abortRequest;

        public Communicator(EftTransaction eft_tx, IPaymentEventHandler paymentEventHandler, byte[] request, boolean abortRequest) {
            this.abortRequest = abortRequest;
            this.eft_tx = eft_tx;
            this.paymentEventHandler = paymentEventHandler;
            this.request = request;

            requestIdStr = Integer.toString(eft_tx.txid);
        }

        @Override
        public void run() {
            // Captured before any work so the finally block can check whether this thread still
            // owns the listener.
            Thread thread = Thread.currentThread();

            try {
                channel = Connect();
                // Connect and SendRequest have already reported the failure to the handler, so the
                // exchange just ends.
                if (channel == null)
                    return;
                if (!SendRequest())
                    return;

                eft_tx.eftDriver = "alriza_android_ccv_its_0100";    //  set only after successfully sending a request to the terminal.

                // Loops only when a plain IOException occurs, reading again on the same channel
                // until the thread is interrupted.
                while (!thread.isInterrupted()) {
                    try {
                        byte[] response = ItsOpiUtil.readMessage(channel);
                        // One reply per connection: the channel is closed as soon as a message
                        // arrives, before parsing.
                        channel.close();
                        if (response == null) {
                            paymentEventHandler.onResult(EftResult.UNKNOWN, eft_tx, "Connection with terminal lost");
                            return;
                        }

                        try {
                            CardServiceResponse cardServiceResponse = cardServiceResponseParser.parse(new ByteArrayInputStream(response));
                            handleCardServiceResponse(cardServiceResponse);
                        } catch (Exception e) {
                            paymentEventHandler.onResult(EftResult.UNKNOWN, eft_tx, "Fout bij verwerking antwoord van terminal");
                            Log.e(TAG, "Parse cardserviceresponse", e);
                        }
                        break;
                    } catch (AsynchronousCloseException e) {
                        Log.d(TAG, "Communicatie thread interrupted", e);
                        paymentEventHandler.onResult(EftResult.UNKNOWN, eft_tx, "Time-out in communicatie");
                        break;
                    } catch (IOException e) {
                        Log.e(TAG, "Unexpected IO error", e);
                    }
                }
            } finally {
                // Closes whichever channel is current, including the Flexo connection opened in
                // handleCardServiceResponse.
                if (channel != null) try {
                    channel.close();
                } catch (IOException e) {
                    Log.d(TAG, "close failed unexpectedly", e);
                }
                if (!abortRequest) {
                    stopDeviceRequestListenerFor(thread);
                }

                channel = null;
            }
        }

        /**
         * Opens a blocking channel; on failure it reports FAILED itself and returns null.
         */
        private SocketChannel Connect() {
            try {
                paymentEventHandler.onDisplay("Verbinding maken...");
                SocketChannel channel = SocketChannel.open();
                channel.connect(terminalAddress);
                return channel;
            } catch (IOException e) {
                paymentEventHandler.onResult(EftResult.FAILED, eft_tx, "Kan niet verbinden met PIN terminal");
                Log.e(TAG, "Kan niet verbinden met ITS terminal ", e);
                return null;
            }
        }

        /**
         * Returns false after reporting FAILED, so run stops before eftDriver is set.
         */
        private boolean SendRequest() {
            try {
                paymentEventHandler.onDisplay("Opdracht sturen...");
                ItsOpiUtil.writeMessage(channel, request);
                return true;
            } catch (IOException e) {
                paymentEventHandler.onResult(EftResult.FAILED, eft_tx, "Fout bij versturen aanvraag naar terminal");
                Log.e(TAG, "Fout bij versturen aanvraag naar terminal ", e);
                return false;
            }
        }

        /**
         * Turns a parsed reply into one onResult call, with a Flexo UID payment attempt when the
         * card payment failed.
         */
        private void handleCardServiceResponse(CardServiceResponse cardServiceResponse) {
            if (cardServiceResponse == null || cardServiceResponse.header == null) {
                paymentEventHandler.onResult(EftResult.UNKNOWN, eft_tx, "Connection with terminal lost");
                return;
            }

            // Response data is copied into eft_tx before the request id check, so even a
            // mismatched reply updates the transaction.
            cardServiceResponse.toEftTransaction(eft_tx);

            // The reply must carry the same id sent, the transaction id as a string, e.g. txid 42
            // gives "42".
            if (!cardServiceResponse.header.requestID.equals(requestIdStr))
            {
                paymentEventHandler.onResult(EftResult.UNKNOWN, eft_tx, "Error in communication with terminal");
                return;
            }

            EftResult eftResult;
            // Only the exact string "Success" counts as success; every other value is treated as
            // FAILED.
            if (cardServiceResponse.header.overallResult.equals("Success"))
                eftResult = EftResult.SUCCESS;
            else
                eftResult = EftResult.FAILED;

            // A failed payment with a Flexo block hands the card UID to the handler instead of
            // reporting the card failure.
            if (eftResult == EftResult.FAILED && cardServiceResponse.flexo != null) {
                // The amount is converted from cents, e.g. amountCents 1250 becomes BigDecimal
                // 12.50.
                UidPaymentResult uidPaymentResult = paymentEventHandler.onRequestPaymentOnUid(requestIdStr, cardServiceResponse.flexo.rsvuid, BigDecimal.valueOf(eft_tx.amountCents, 2));

                // Stores the callback id and hex UID on the transaction as JSON.
                eft_tx.privateJsonData = BuildFlexoPrivateData(uidPaymentResult.callbackId, cardServiceResponse.flexo.rsvuid);

                eftResult = UpdateEftTx(eft_tx, uidPaymentResult);

                // The result is reported before the display request, so errors there cannot change
                // the payment outcome.
                paymentEventHandler.onResult(eftResult, eft_tx, uidPaymentResult.employeeMessage);

                try {
                    // Waits 500 ms, then opens a second connection in the channel field; the
                    // terminal's reply is read and discarded, and failures are only logged.
                    TimeUnit.MILLISECONDS.sleep(500);

                    //  create a new connection for sending the Flexo servicerequest
                    channel = SocketChannel.open();
                    channel.connect(terminalAddress);
                    SendFlexoServiceRequest(uidPaymentResult);
                    ItsOpiUtil.readMessage(channel);
                } catch (IOException e) {
                    Log.e("flexo", "Flexo service request error", e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                paymentEventHandler.onDisplay(uidPaymentResult.employeeMessage);
            } else {
                paymentEventHandler.onResult(eftResult, eft_tx, cardServiceResponse.header.overallResult);
            }
        }

        /**
         * Maps the UID payment result to transaction state and the EftResult to report; any result
         * besides the four named cases yields UNKNOWN.
         */
        private EftResult UpdateEftTx(EftTransaction eft_tx, UidPaymentResult uidPaymentResult) {
            EftResult eftResult;
            switch (uidPaymentResult.result) {
                case PAYED:
                case PARTIAL_PAYED:
                    eft_tx.state = EftTransactionState.PAID;

                    if (!StringUtils.isNullOrEmpty(uidPaymentResult.paymentMethodId)) {
                        eft_tx.eftPaymentMethodId = uidPaymentResult.paymentMethodId;
                    }
                    // The paid amount replaces the requested one, e.g. 7.50 becomes 750; a value
                    // with fractions of a cent or beyond int range makes intValueExact throw
                    // ArithmeticException.
                    eft_tx.amountCents = uidPaymentResult.amountPayed.movePointRight(2).intValueExact();
                    eftResult = EftResult.SUCCESS;
                    break;
                case UNKNOWN_ID:
                case NOT_PAYED:
                    eft_tx.state = EftTransactionState.NOT_PAID;
                    eftResult = EftResult.FAILED;
                    break;
                default:
                    eft_tx.state = EftTransactionState.UNKNOWN;
                    eftResult = EftResult.UNKNOWN;
                    break;
            }

            return eftResult;
        }

        /**
         * Produces JSON of the form {"flexo":{"callback-id":...,"uid":...}} with the UID written
         * as a hex string.
         */
        private String BuildFlexoPrivateData(String callbackId, byte[] uid) {
            try {
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                Writer w = new OutputStreamWriter(bas);
                JsonWriter writer = new JsonWriter(w);
                writer.beginObject();
                {
                    writer.name("flexo");
                    writer.beginObject();
                    {
                        writer.name("callback-id").value(callbackId);
                        writer.name("uid").value(Conversion.ByteArrayToHexString(uid));
                    }
                    writer.endObject();
                }
                writer.endObject();

                writer.close();

                return bas.toString();
            } catch (IOException e) {
                throw new RuntimeException("Error building flexo private data", e);
            }
        }

        /**
         * Writes on the current channel field, which by now holds the second connection.
         */
        private void SendFlexoServiceRequest(UidPaymentResult uidPaymentResult) throws IOException {
            paymentEventHandler.onDisplay(uidPaymentResult.employeeMessage);

            String beep = GetBeep(uidPaymentResult.result);
            byte[] flexoServiceRequest = serviceRequestBuilder.buildFlexoServiceRequest(requestIdStr, new FlexoDisplayAndBeep(uidPaymentResult.customerMessage1, uidPaymentResult.customerMessage2, beep));
            ItsOpiUtil.writeMessage(channel, flexoServiceRequest);
        }

        /**
         * Only PAYED and PARTIAL_PAYED give SuccessBeep; every other result, including UNKNOWN_ID,
         * gives FailureBeep.
         */
        private String GetBeep(UidPaymentResult.Result result) {
            boolean success = result == UidPaymentResult.Result.PAYED || result == UidPaymentResult.Result.PARTIAL_PAYED;
            return success ? "SuccessBeep" : "FailureBeep";
        }
    }
}
