/*
 * Two callbacks: one receives the ExternalPayment after a cancel request, and the other reports
 * cancellation.
 */
package nl.alriza.mpluskassa.Interfaces;

import nl.alriza.mpluskassa.DataClasses.ExternalPayment;

public interface RequestCancelExternalPaymentInterface {
    public void RequestCancelExternalPayment_onComplete(ExternalPayment result);
    public void RequestCancelExternalPayment_onCancel();
}
