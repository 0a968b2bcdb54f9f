/*
 * Single completion callback that receives one int result.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface SendOrderToServerInterface {
    public void SendOrderToServer_onComplete(int result);
}
