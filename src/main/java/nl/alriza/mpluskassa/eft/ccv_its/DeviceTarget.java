/*
 * Maps device target names to and from their wire strings: "E-Journal" becomes EJournal and back,
 * and every other name passes through valueOf and name().
 */
package nl.alriza.mpluskassa.eft.ccv_its;

enum DeviceTarget {
    Printer,
    JournalPrinter,
    EJournal,
    CashierDisplay;

    public static DeviceTarget fromString(String val) {
        if (val.equals("E-Journal")
        )
            return EJournal;

        return valueOf(val);
    }

    @Override
    public String toString() {
        if (this == EJournal)
            return "E-Journal";

        return name();
    }
}
