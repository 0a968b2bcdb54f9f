package com.alriza.mpluskassa.Interfaces;

/**
 * Fired when a group button is selected. Returns an integer number to indicate who fired it.
 */

public interface SelectGroupInterface 
{
	/**
	 * One handler can serve many buttons, told apart by iButtonNr.
	 */
	public void iSelectGroup_onComplete(int iButtonNr);
}
