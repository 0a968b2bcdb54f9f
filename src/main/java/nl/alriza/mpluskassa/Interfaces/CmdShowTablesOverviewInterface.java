/*
 * Declares a single no-argument click callback with no return value.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface CmdShowTablesOverviewInterface {
    public void btnShowTablesOverview_onClick ();
}
