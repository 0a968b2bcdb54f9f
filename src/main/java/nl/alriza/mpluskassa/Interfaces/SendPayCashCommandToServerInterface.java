/*
 * Callback that reports a finished payment request's order id and error message.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface SendPayCashCommandToServerInterface {
    void SendPayCashCommandToServer_onComplete(int orderId, String errorMsg);
}
