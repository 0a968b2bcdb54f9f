package nl.alriza.mpluskassa.DataClasses;

public class BpePaymentMethod extends PaymentMethod {
    public BpePaymentMethod() {
    }

    public BpePaymentMethod(String strName, String strPlu, String strDescription) {
        // Always passes true, then false, for the two PaymentMethod flags.
        super(strName, strPlu, strDescription, true, false);
    }
}
