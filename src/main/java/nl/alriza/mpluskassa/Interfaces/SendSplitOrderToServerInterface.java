/*
 * Single completion callback that reports one int result value.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface SendSplitOrderToServerInterface {
    public void SendSplitOrderToServer_onComplete(int result);
}
