package com.alriza.mpluskassa.Interfaces;

/**
 * Interface fired when a tabbed fragment has been loaded.
 */

public interface TabInterfaceInterface
{
    /**
     * No arguments; the host only learns that a tab finished loading.
     */
    void TI_onTabLoaded();
}
