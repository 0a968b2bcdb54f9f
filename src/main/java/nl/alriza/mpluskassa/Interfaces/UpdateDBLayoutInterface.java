/*
 * Single callback that receives one int result.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface UpdateDBLayoutInterface {
    public void iUpdatedDBLayout(int result);
}
