/*
 * Two callbacks: one receives the resulting ExternalPayment, and the other reports that the action
 * was cancelled.
 */
package nl.alriza.mpluskassa.Interfaces;

import nl.alriza.mpluskassa.DataClasses.ExternalPayment;

public interface CancelExternalPaymentInterface {
    public void CancelExternalPayment_onComplete(ExternalPayment result);
    public void CancelExternalPayment_onCancel();
}
