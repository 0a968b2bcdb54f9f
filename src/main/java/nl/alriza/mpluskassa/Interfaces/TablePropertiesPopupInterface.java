/*
 * Popup event callbacks: ok, open with an int table number, close, and two setters, one for a
 * description String and one for an int guest count.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface TablePropertiesPopupInterface {
    public void TablePropertiesPopupInterface_ok();
    public void TablePropertiesPopupInterface_open(int iTableNr);
    public void TablePropertiesPopupInterface_close();
    public void TablePropertiesPopupInterface_tableDescription(String sTableDescription);
    public void TablePropertiesPopupInterface_numberOfGuests(int iNumberOfGuests);
}
