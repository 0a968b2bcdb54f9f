/*
 * Listener whose single callback receives an int result and a String.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface SendStoreSinglyEftTransactionResultListener {
    public void onComplete(int result, String sInput);
}
