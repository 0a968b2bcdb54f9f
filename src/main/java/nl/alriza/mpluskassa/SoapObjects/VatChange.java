/*
 * Lists the two VAT change options, each tied to a hyphenated text code that toString returns and
 * fromString parses back; fromInt maps 0 to take-out and 1 to eat-here.
 */
package nl.alriza.mpluskassa.SoapObjects;

public enum VatChange {
    VAT_CHANGE_TAKE_OUT("VAT-CHANGE-TAKE-OUT"),
    VAT_CHANGE_EAT_HERE("VAT-CHANGE-EAT-HERE");

    private String value;

    VatChange(String b){
        value = b;
    }

    /**
     * Linear scan with exact equals. Unmatched text throws IllegalArgumentException instead of
     * defaulting, and null text throws NullPointerException.
     */
    public static VatChange fromString(String text) {
        for (VatChange b : VatChange.values()) {
            if (text.equals(b.value)){
                return b;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Any value other than 0 or 1 throws IllegalArgumentException.
     */
    public static VatChange fromInt(int t){
        switch(t){
            case 0:
                return VatChange.VAT_CHANGE_TAKE_OUT;
            case 1:
                return VatChange.VAT_CHANGE_EAT_HERE;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public String toString(){
        return value;
    }
}
