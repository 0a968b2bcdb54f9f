/*
 * Final outcome of a card payment, reported through onResult.
 */
package nl.alriza.mpluskassa.eft;

public enum EftResult {
    UNKNOWN,
    SUCCESS,
    FAILED,
}
