/*
 * PaymentMethod subtype whose three-argument constructor always passes true as the base class's
 * fourth argument.
 */
package com.alriza.mpluskassa.DataClasses;

public class BpePaymentMethod extends PaymentMethod {

    public BpePaymentMethod() {
    }

    public BpePaymentMethod(String strMethod, String strDescription, String strButtonText) {
        super(strMethod, strDescription, strButtonText, true);
    }
}
