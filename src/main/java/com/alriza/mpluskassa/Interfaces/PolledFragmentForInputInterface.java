package com.alriza.mpluskassa.Interfaces;

/**
 * Interface fired by the active tabbed Fragment to return an input string.
 */

public interface PolledFragmentForInputInterface
{
    /**
     * iTabFragmentNr is the number given to PollForInput, identifying which tab answered.
     */
    void PolledTabFragmentForInput_onComplete(int iTabFragmentNr, String sInput);
}
