/*
 * One status line from a payment, stamped with the time it was created and rendered with an
 * optional time prefix.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExternalPaymentMessage
{
    public Date receivedOn;
    public String message;
    public String customerMessage;
    public boolean hideTimestamp = false;
    public boolean monospacedFont = false;
    public boolean clearScreen = false;

    public ExternalPaymentMessage()
    {
        receivedOn = Calendar.getInstance().getTime();
    }

    @Override
    public String toString()
    {
        // With hideTimestamp false, a message "Approved" received at 14:05:09 renders as
        // "[14:05:09] Approved".
        return (hideTimestamp ? "" : "[" + new SimpleDateFormat("HH:mm:ss").format(receivedOn) + "] ") + message;
    }
}
