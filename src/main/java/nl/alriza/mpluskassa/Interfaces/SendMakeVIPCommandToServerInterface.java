/*
 * Completion callback that pairs an int result with a TableNumber.
 */
package nl.alriza.mpluskassa.Interfaces;

import nl.alriza.mpluskassa.tables.TableNumber;

public interface SendMakeVIPCommandToServerInterface {
    public void SendMakeVIPCommandToServer_onComplete (int result, TableNumber tableNumber);
}
