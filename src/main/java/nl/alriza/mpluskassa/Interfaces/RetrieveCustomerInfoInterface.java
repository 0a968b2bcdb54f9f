/*
 * Single completion callback that receives one int result value.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface RetrieveCustomerInfoInterface {
    public void I_RetrieveCustomerInfo_onComplete (int result);
}
