/*
 * PaymentMethod subtype whose three-text constructor passes true and false as the last two
 * base-class arguments.
 */
package nl.alriza.mpluskassa.DataClasses;

public class BpePaymentMethod extends PaymentMethod {
    public BpePaymentMethod() {
    }

    public BpePaymentMethod(String strMethod, String strDescription, String strButtonText) {
        super(strMethod, strDescription, strButtonText, true, false);
    }
}
