/*
 * Single completion callback that reports one int result.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface SelectGroupInterface {
    public void iSelectGroup_onComplete (int result);
}
