/*
 * Result of a payment made with a UID, holding the outcome code and messages for the customer and
 * the employee.
 */
package nl.alriza.mpluskassa.eft;

import java.math.BigDecimal;

public class UidPaymentResult {
    public enum Result {
        UNKNOWN,
        PAYED,
        PARTIAL_PAYED,
        NOT_PAYED,
        UNKNOWN_ID,
        ERROR,
    }

    public Result result;
    public String customerMessage1 = "";
    public String customerMessage2 = "";
    public String employeeMessage = "";
    public String paymentMethodId = "";
    /**
     * Stays null unless it is set, while every text field starts as an empty string.
     */
    public BigDecimal amountPayed = null;
    public String callbackId = "";
}
