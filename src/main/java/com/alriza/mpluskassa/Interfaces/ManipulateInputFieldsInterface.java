package com.alriza.mpluskassa.Interfaces;

/**
 * Offers a tabbed fragment set with a text input field that can be cleared by the hosting activity.
 */

public interface ManipulateInputFieldsInterface
{
    /**
     * Returns an int whose meaning is left to the implementer.
     */
    public int ClearAll();
}
