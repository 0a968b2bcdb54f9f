/*
 * Lists the three VAT methods with hyphenated text codes; toString yields the code and fromString
 * maps it back.
 */
package nl.alriza.mpluskassa.SoapObjects;

public enum VatMethod {
    VAT_METHOD_INCLUSIVE("VAT-METHOD-INCLUSIVE"),
    VAT_METHOD_EXCLUSIVE("VAT-METHOD-EXCLUSIVE"),
    VAT_METHOD_NONE("VAT-METHOD-NONE");

    private String value;
    VatMethod(String b){
        value = b;
    }

    /**
     * Unmatched text throws IllegalArgumentException instead of falling back to a default.
     */
    public static VatMethod fromString(String text) {
        for (VatMethod b : VatMethod.values()) {
            if (text.equals(b.value)){
                return b;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public String toString(){
        return value;
    }
}
