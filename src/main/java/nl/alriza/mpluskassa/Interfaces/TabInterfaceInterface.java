/*
 * Declares one callback that takes no arguments and returns no value.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface TabInterfaceInterface {
    public void TI_onTabLoaded ();
}
