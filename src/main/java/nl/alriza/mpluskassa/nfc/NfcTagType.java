/*
 * Plain categories of what a scanned NFC tag can refer to.
 */
package nl.alriza.mpluskassa.nfc;

public enum NfcTagType {
    Unknown,
    Table,
    Employee,
    Relation
}
