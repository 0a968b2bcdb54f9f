package com.alriza.mpluskassa.Interfaces;

/**
 * Invokes methods on the parent fragment to retrieve input from the active tabbed fragment.
 */

public interface PollFragmentForInputInterface
{
    /**
     * No arguments; the input comes back through PolledFragmentForInputInterface.
     */
    public void PollForInput(  );
}
