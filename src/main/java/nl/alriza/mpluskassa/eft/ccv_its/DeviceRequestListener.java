/*
 * Accepts connections from the payment terminal on a local TCP port and answers each DeviceRequest
 * it receives with a DeviceResponse. init must succeed before run, and setPaymentEventHandler must
 * be called before the first request arrives. run waits on a selector for a connection, reads one
 * framed message, parses it and sends it to the output or input handler, then sends the response
 * and closes the connection. Output requests are forwarded to the payment event handler as ticket,
 * journal or display calls. Input requests block on a latch until the handler confirms, the
 * TimeOut passes or the thread is interrupted; listening ends on interrupt, a 50 second idle
 * timeout, a closed channel or an unexpected exception.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nl.alriza.mpluskassa.eft.ConfirmationListener;
import nl.alriza.mpluskassa.eft.IPaymentEventHandler;
import nl.alriza.mpluskassa.eft.ReceiptLine;

/**
 * Thread die verantwoordelijk is voor het ontvangen van DeviceRequests van het betaalterminal
 */
class DeviceRequestListener implements Runnable
{
    private static final String TAG = "CcvItsDevReqList";
    /**
     * Passed to Selector.select as milliseconds, so a gap of more than 50 seconds between terminal
     * connections ends the listening loop.
     */
    private static final int DEVICE_REQUEST_TIMEOUT = 50000; // maximum tijd in ms om request te ontvangen van terminal.
    /**
     * Used by both request handlers without a null check.
     */
    private IPaymentEventHandler paymentEventHandler;

    /**
     * The driver receives the idle-timeout notification, the workstation id goes into every
     * response built, and the port is the local TCP port that init binds.
     */
    DeviceRequestListener(EftCcvItsDriver eftDriver, String workstationId, int port)
    {
        this.eftDriver = eftDriver;
        deviceResponseBuilder = new DeviceResponseBuilder(workstationId);
        this.port = port;
    }

    /**
     * paymentEventHandler instellen voordat er gebruik van wordt gemaakt.
     */
    public void setPaymentEventHandler(IPaymentEventHandler paymentEventHandler) {
        this.paymentEventHandler = paymentEventHandler;
    }

    /**
     * Voorbereiden server socket
     * Deze methode moet worden aangeroepen voordat de thread wordt gestart.
     * @return true als de server socket klaar is
     */
    public boolean init() {
        this.serverSocket = initServerSocket();
        return this.serverSocket != null;
    }

    @Override
    public void run() {
        listenToDeviceRequests();

    }

    private EftCcvItsDriver eftDriver;
    private DeviceRequestParser parser = new DeviceRequestParser();
    private DeviceResponseBuilder deviceResponseBuilder = null;
    private int port;

    /**
     * Socket wacht op connecties van terminal voor het versturen van een DeviceRequest
     */
    private ServerSocketChannel initServerSocket()
    {
        ServerSocketChannel ret = null;
        try {
            // Bereidt de socket voor om communicatie van terminal te accepteren.
            ret = ServerSocketChannel.open();
            try {
                // If the port is already in use, bind throws, the channel is closed below and init
                // returns false.
                ret.socket().bind(new InetSocketAddress(port));
                // A channel must be non-blocking before Selector registration is allowed, and it
                // also makes accept return null when no connection is pending.
                ret.configureBlocking(false);
            }
            catch (IOException e)
            {
                // Closes the channel that was already opened, so the outer catch can return null
                // without leaving it open.
                ret.close();
                throw e;
            }
        }
        catch (IOException ignored) {
            // Netwerkproblemen kunnen optreden. Daar kunnen we in verder niet veel mee dan als er iets fout gaat de EFT driver niet in werking laten treden
            ret = null;
        }
        return ret;
    }

    private ServerSocketChannel serverSocket;

    /**
     * Deze methode zet een luisterloop op naar berichten van de terminal
     */
    private void listenToDeviceRequests()
    {
        // Hoofdloop stopt bij een interrupt, een timeout of een gesloten socket
        Selector selector = null;
        try {
            Thread currentThread = Thread.currentThread();
            selector = Selector.open();
            // Only accept readiness is watched; reading from and writing to accepted sockets goes
            // through ItsOpiUtil, not this selector.
            SelectionKey selectKey = this.serverSocket.register(selector, SelectionKey.OP_ACCEPT);
            while (!currentThread.isInterrupted())
            {
                // select also returns 0 early when the thread is interrupted, so the interrupt
                // check stops a shutdown from being reported to the driver as a terminal timeout.
                if (selector.select(DEVICE_REQUEST_TIMEOUT) <= 0) {
                    if (!currentThread.isInterrupted())
                        eftDriver.onDeviceRequestTimeout();
                    // Na een timeout wordt niet verder geluisterd
                    break;
                }
                else
                {
                    // Clears the key from the selected set so that the next select reports a new
                    // pending connection.
                    selector.selectedKeys().remove(selectKey);
                    SocketChannel socket = null;
                    try {
                        // Can return null in non-blocking mode when the pending connection has
                        // gone, which is why the null check follows.
                        socket = serverSocket.accept();
                        Log.d(TAG, "Accepted connection");
                        if (socket != null) {
                            // Verwerk inkomend bericht
                            byte[] msg = ItsOpiUtil.readMessage(socket);
                            if (msg != null)
                            {
                                // null means malformed XML or a root element other than
                                // DeviceRequest; these requests get no response, and neither do
                                // requests without a RequestType.
                                DeviceRequest request = parser.parse(new ByteArrayInputStream(msg));
                                if (request != null) {
                                    Log.d(TAG, "Request parse OK");
                                    if (request.requestType == DeviceRequestType.Output)
                                        handleOutputRequest(socket, request);
                                    else if (request.requestType == DeviceRequestType.Input)
                                        handleInputRequest(socket, request);
                                }
                            }
                            else
                                Log.d(TAG, "Error receiving request");
                            // Only one request is handled per connection; the terminal connects
                            // again for the next one.
                            socket.close();
                        }
                    } catch (AsynchronousCloseException ignored) {
                        // Socket is gesloten: stop met luisteren
                        break;
                    } catch (ClosedChannelException ignored) {
                        // The accepted socket or the server socket was closed, so listening stops.
                        break;
                    } catch (NullPointerException ignored) {
                        break;
                    } finally {
                        // Also closes the connection when a handler threw, for example an
                        // IOException while writing; that exception then reaches the outer catch
                        // and ends listening.
                        try {
                            if (socket != null && socket.isOpen())
                                socket.close();
                        }
                        catch (IOException ignored) {}
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Onverwachte fout: log deze en stop met luisteren
            Log.e(TAG, "Onverwachte exceptie", e);
        }
        finally
        {
            // Closing the server socket releases the port, so a new listener can bind it again
            // through init.
            if (serverSocket != null)
            {
                try
                {
                    if (serverSocket.isOpen())
                        serverSocket.close();
                }
                catch (IOException ignored) {}
            }
            if (selector != null)
                try
                {
                    if (selector.isOpen())
                        selector.close();
                }
                catch (IOException ignored) {}
        }
    }

    /**
     * Latch of the input request being handled now; it is replaced under the object lock for each
     * request.
     */
    private CountDownLatch waitForConfirmation = null;
    /**
     * Written by the confirmation callback under the lock and read by the listener thread after
     * await; countDown before await returns makes the written value visible to that thread.
     */
    boolean confirmationResult = false;

    private void handleInputRequest(SocketChannel socket, DeviceRequest deviceRequest) throws IOException {
        Log.d(TAG, "handleInputRequest");
        StringBuilder requestText = new StringBuilder();
        // Each line is followed by a newline, e.g. lines "Akkoord?" and "Ja/Nee" give
        // "Akkoord?\nJa/Nee\n".
        for (ReceiptLine line : deviceRequest.textLines.lines) {
            requestText.append(line.line);
            requestText.append("\n");
        }
        boolean success;
        final CountDownLatch latch = new CountDownLatch(1);
        synchronized (this) {
            confirmationResult = false;
            waitForConfirmation = latch;
        }
        // The handler may call confirm from any thread, after any delay, or not at all.
        paymentEventHandler.onConfirmationRequest(requestText.toString(), new ConfirmationListener() {
            @Override
            public void confirm(boolean result) {
                synchronized (DeviceRequestListener.this) {
                    // Compares by identity, so a late confirm for an earlier request (another
                    // latch) changes neither the result nor the current wait.
                    if (waitForConfirmation == latch)
                        confirmationRequest_confirmed(result);
                }
            }
        });
        try {
            // TimeOut comes from the Command attribute and is in seconds; if it is missing or 0
            // the wait has no limit. E.g. TimeOut="30" with no confirm sends Failure after 30
            // seconds.
            if (deviceRequest.inTimeOut > 0) {
                // success is false when the time runs out, and confirmationResult is then sent
                // with whatever value it holds.
                success = waitForConfirmation.await(deviceRequest.inTimeOut, TimeUnit.SECONDS);
            } else {
                waitForConfirmation.await();
                success = true;
            }
            sendDeviceResponse(socket, deviceRequest, success, confirmationResult);
        } catch (InterruptedException e) {
            e.printStackTrace();
            try {
                // The terminal still gets a Failure response; setting the interrupt flag again
                // afterwards makes the main loop stop.
                sendDeviceResponse(socket, deviceRequest, false, confirmationResult);
            } finally {
                Thread.currentThread().interrupt();
            }
        }

    }

    /**
     * Only called from the confirm callback while it holds the object lock; countDown releases the
     * await in handleInputRequest.
     */
    private void confirmationRequest_confirmed(boolean result) {
        this.confirmationResult = result;
        waitForConfirmation.countDown();
    }

    private void handleOutputRequest(SocketChannel socket, DeviceRequest deviceRequest) throws IOException {
        Log.d(TAG, "handleOutputRequest: " + deviceRequest.outDeviceTarget.toString());

        boolean success;

        // Stuur het verzoek door naar de paymentEventHandler.
        switch (deviceRequest.outDeviceTarget) {
            case Printer: {
                // Customer is the default; only the exact TicketType value "MerchantReceipt"
                // selects Merchant.
                IPaymentEventHandler.TicketType ticketType = IPaymentEventHandler.TicketType.Customer;
                if (deviceRequest.ticketType != null && deviceRequest.ticketType.equals("MerchantReceipt")) {
                    ticketType = IPaymentEventHandler.TicketType.Merchant;
                }
                success = paymentEventHandler.onTicket(deviceRequest.textLines, ticketType, deviceRequest.receiptCopies);
                break;
            }
            case EJournal:
                // The E-Journal element arrives as serialized XML text.
                success = paymentEventHandler.onJournal(deviceRequest.eJournaalRecord);
                break;
            // Display output is flattened to plain text; the parser already ignores Height and
            // Width for this target.
            case CashierDisplay: {
                // Converteer naar string.
                StringBuilder displayText = new StringBuilder();
                for (ReceiptLine line : deviceRequest.textLines.lines) {
                    displayText.append(line.line);
                    displayText.append("\n");
                }
                success = paymentEventHandler.onDisplay(displayText.toString());
                break;
            }
            // Any other target is answered with Failure without calling the handler.
            default:
                success = false;
                break;
        }
        // Output responses carry no confirmation value.
        sendDeviceResponse(socket, deviceRequest, success, null);
    }

    private void sendDeviceResponse(SocketChannel socket, DeviceRequest request, boolean success, Boolean confirmationResult) throws IOException {
        // The same text is passed to both result arguments of the response builder.
        String overallResult = success ? "Success" : "Failure";
        byte[] msg = deviceResponseBuilder.buildDeviceResponse(request, overallResult, overallResult, confirmationResult);
        // Decoding the response as UTF-8 is only for the log line.
        Log.d(TAG, "sendDeviceResponse: " + overallResult + "\n" + new String(msg, "UTF-8"));
        ItsOpiUtil.writeMessage(socket, msg);
    }

}
