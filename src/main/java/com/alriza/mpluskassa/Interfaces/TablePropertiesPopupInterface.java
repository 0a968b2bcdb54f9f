package com.alriza.mpluskassa.Interfaces;

/**
 * Interface for the activities accepting input from the table properties popup.
 */
public interface TablePropertiesPopupInterface	

{
	/**
	 * Each field is reported through its own callback; ok and close take no values.
	 */
	public void TablePropertiesPopupInterface_open(int iTableNr);
	public void TablePropertiesPopupInterface_numberOfGuests(int iNumberOfGuests);
	public void TablePropertiesPopupInterface_tableDescription(String sTableDescription);
	public void TablePropertiesPopupInterface_ok();
	public void TablePropertiesPopupInterface_close();

}
