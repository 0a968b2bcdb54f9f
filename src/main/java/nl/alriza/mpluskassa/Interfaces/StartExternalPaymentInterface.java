/*
 * Two callbacks: one receives the started ExternalPayment, and the other reports cancellation.
 */
package nl.alriza.mpluskassa.Interfaces;

import nl.alriza.mpluskassa.DataClasses.ExternalPayment;

public interface StartExternalPaymentInterface {
    public void StartExternalPayment_onComplete(ExternalPayment result);
    public void StartExternalPayment_onCancel();
}
