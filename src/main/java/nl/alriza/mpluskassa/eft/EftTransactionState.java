/*
 * Lists the states of a card payment, each paired with a fixed text. toString and fromString
 * convert between state and text, which is the form used in parcels.
 */
package nl.alriza.mpluskassa.eft;

public enum EftTransactionState {
    UNKNOWN     ("EFT-TRANSACTION-STATE-UNKNOWN"),
    PAID        ("EFT-TRANSACTION-STATE-PAID"),
    RECOVERED   ("EFT-TRANSACTION-STATE-RECOVERED"),
    NOT_PAID    ("EFT-TRANSACTION-STATE-NOT-PAID"),
    PAID_MANUALLY("EFT-TRANSACTION-STATE-PAID-MANUALLY"),
    REPRINT     ("EFT-TRANSACTION-STATE-REPRINT")
    ;

    private String value;

    private EftTransactionState(String value) {
        this.value = value;
    }

    @Override
    public
    String toString() {
        return value;
    }

    public static
    EftTransactionState fromString(String s) {
        // Compares against the text value, not the enum name, so fromString("PAID") throws while
        // fromString("EFT-TRANSACTION-STATE-PAID") returns PAID.
        for (EftTransactionState c : EftTransactionState.values()) {
            if (s.equals(c.value)) {
                return c;
            }
        }
        // Thrown for any text that matches no state; a null argument throws NullPointerException
        // on the equals call.
        throw new IllegalArgumentException();
    }
}
