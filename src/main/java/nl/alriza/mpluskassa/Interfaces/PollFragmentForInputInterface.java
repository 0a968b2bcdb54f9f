/*
 * Declares one method that takes no arguments and returns nothing, for implementers to provide.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface PollFragmentForInputInterface {
    public void PollForInput ();
}
