/*
 * Single completion callback that carries an int result and a String code.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface PayTableOrderInterface {
    public void PayTableOrder_onComplete(int result, String sCode);
}
