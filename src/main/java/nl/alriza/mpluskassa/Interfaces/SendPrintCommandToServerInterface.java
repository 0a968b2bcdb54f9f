/*
 * Completion callback that carries an int result together with a TableNumber.
 */
package nl.alriza.mpluskassa.Interfaces;

import nl.alriza.mpluskassa.tables.TableNumber;

public interface SendPrintCommandToServerInterface {
    public void SendPrintCommandToServer_onComplete(int result, TableNumber tableNumber);
}
