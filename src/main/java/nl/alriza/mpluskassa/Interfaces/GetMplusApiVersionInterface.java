/*
 * Single completion callback that reports one int result to the implementer.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface GetMplusApiVersionInterface {
    public void GetMplusApiVersionInterfaceAttemptCompleted(int result);
}
