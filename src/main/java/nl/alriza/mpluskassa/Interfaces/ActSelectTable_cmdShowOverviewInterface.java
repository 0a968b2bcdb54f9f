/*
 * Declares one no-argument click callback that an implementer must provide.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface ActSelectTable_cmdShowOverviewInterface {
    public void cmdOverview_onClick ();
}
