/*
 * Single completion callback that carries one int result value.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface GetTableRangeInterface {
    public void iGetTableRange_onComplete (int result);
}
