/*
 * A card payment driver starts, aborts, or reprints a transaction and reports progress to the
 * given handler.
 */
package nl.alriza.mpluskassa.eft;

public interface IEftDriver {
    void startPayment(IPaymentEventHandler eventHandler, EftTransaction eftTransaction);
    void abortRequest(IPaymentEventHandler eventHandler, EftTransaction eftTransaction);
    void reprintTicket(IPaymentEventHandler eventHandler, EftTransaction eftTransaction);
}
