/*
 * Single completion callback that carries an int result and the input String.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface PolledFragmentForInputInterface {
    public void PolledTabFragmentForInput_onComplete(int result, String sInput);
}
