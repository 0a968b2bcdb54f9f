/*
 * Receives what a scanned NFC tag resolved to: a table or a relation.
 */
package nl.alriza.mpluskassa.nfc;

import nl.alriza.mpluskassa.tables.TableNumber;

public interface HandleNfcResultListener {
    void onSelectTable(TableNumber number);
    void onSelectRelation(long number, String relationName);
}
