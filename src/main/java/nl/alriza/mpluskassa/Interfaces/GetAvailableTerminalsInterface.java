/*
 * Single completion callback that receives one int named iAmount.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface GetAvailableTerminalsInterface {
    public void GetAvailableTerminalsAttemptCompleted(int iAmount);
}
