/*
 * Card types for eID searches, each tied to a wire string.
 */
package nl.alriza.mpluskassa.nfc;

public enum EidType {
    MIFARE("EID-TYPE-MIFARE");

    private String value;

    EidType(String value)
    {
        this.value = value;
    }

    public String toString()
    {
        return this.value;
    }

    /**
     * Maps a wire string back to its constant. Unmatched text throws IllegalArgumentException, and
     * null text throws NullPointerException.
     */
    public static EidType fromString(String text) {
        for (EidType b : EidType.values()) {
            if (text.equals(b.value)) {
                return b;
            }
        }
        throw new IllegalArgumentException();
    }
}
