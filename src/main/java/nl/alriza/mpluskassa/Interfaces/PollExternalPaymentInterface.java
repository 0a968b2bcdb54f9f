/*
 * Two callbacks: one receives an ExternalPayment poll result, and the other reports cancellation.
 */
package nl.alriza.mpluskassa.Interfaces;

import nl.alriza.mpluskassa.DataClasses.ExternalPayment;

public interface PollExternalPaymentInterface {
    public void PollExternalPayment_onComplete(ExternalPayment result);
    public void PollExternalPayment_onCancel();
}
