/*
 * Kinds of entity an eID search can resolve to, each tied to a wire string; UNKNOWN is the default
 * in EidSearchResponse.
 */
package nl.alriza.mpluskassa.nfc;

public enum EntityType {
    UNKNOWN("ENTITY-TYPE-UNKNOWN"),
    EMPLOYEE("ENTITY-TYPE-EMPLOYEE"),
    RELATION("ENTITY-TYPE-RELATION");

    private String value;

    EntityType(String value)
    {
        this.value = value;
    }

    public String toString()
    {
        return this.value;
    }

    /**
     * Reverse of toString. Any text that matches none of the three strings throws
     * IllegalArgumentException.
     */
    public static EntityType fromString(String text) {
        for (EntityType b : EntityType.values()) {
            if (text.equals(b.value)) {
                return b;
            }
        }
        throw new IllegalArgumentException();
    }
}
