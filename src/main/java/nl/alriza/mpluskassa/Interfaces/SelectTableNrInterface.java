/*
 * Single done callback that receives one int table number.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface SelectTableNrInterface {
    public void iSelectTableNr_onDone(int iTableNr);
}
