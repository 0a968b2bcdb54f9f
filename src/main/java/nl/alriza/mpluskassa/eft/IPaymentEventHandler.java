/*
 * Callbacks a payment driver uses to report journal text, receipts, display text, confirmation
 * prompts, UID payments, and the final result.
 */
package nl.alriza.mpluskassa.eft;

import java.math.BigDecimal;

public interface IPaymentEventHandler {

    /**
     * Tells onTicket whether a receipt is the customer's copy or the merchant's.
     */
    enum TicketType {
        Customer,
        Merchant,
    }

    boolean onJournal(String journal);

    boolean onTicket(Receipt receipt, TicketType ticketType, int copies);

    boolean onDisplay(String text);

    /**
     * The listener receives the answer later through confirm, not through the return value.
     */
    boolean onConfirmationRequest(String text, ConfirmationListener confirmationListener);

    void onResult(EftResult result, EftTransaction eftTransaction, String errorMessage);

    boolean getAllowUidCallback();
    /**
     * Passes the UID's raw bytes and source together with the amount, and expects a
     * UidPaymentResult describing the outcome.
     */
    UidPaymentResult onRequestPaymentOnUid(String uidSource, byte[] uidBytes, BigDecimal amount);
}
