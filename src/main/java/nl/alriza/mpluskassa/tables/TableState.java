/*
 * Table statuses, each tied to a wire string. toString gives the string, and fromString maps it
 * back, throwing IllegalArgumentException on any other text. Some constant names differ from their
 * strings; for example, LIMIT_REACHED is "TABLE-STATUS-TAKEN-AND-TIME-LIMIT-REACHED".
 */
package nl.alriza.mpluskassa.tables;

public enum TableState {
    OPEN("TABLE-STATUS-OPEN"),
    TAKEN("TABLE-STATUS-TAKEN"),
    TAKEN_AND_RECEIPT_PRINTED("TABLE-STATUS-TAKEN-AND-RECEIPT-PRINTED"),
    ACTION_REQUIRED("TABLE-STATUS-TAKEN-AND-ACTION-REQUIRED"),
    LIMIT_REACHED("TABLE-STATUS-TAKEN-AND-TIME-LIMIT-REACHED"),
    ORDER_READY_TO_BE_SERVED("TABLE-STATUS-ORDER-READY-TO-BE-SERVED"),
    RECENTLY_PAID("TABLE-STATUS-RECENTLY-PAID");

    private String value;

    TableState(String value)
    {
        this.value = value;
    }

    public String toString()
    {
        return this.value;
    }

    public static TableState fromString(String text) {
        for (TableState b : TableState.values()) {
            if (text.equals(b.value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value for TableState");
    }
}
