/*
 * Generic completion callback whose result arrives untyped, as an Object.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface StandardEventInterface {
    public void StandardEvent_Completed(Object result);
}
