/*
 * Listener with one method that receives a boolean success flag.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface SendSetSubTableCountEventListener {
    void onResult(boolean success);
}
