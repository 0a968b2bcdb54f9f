package com.alriza.mpluskassa.Interfaces;

/**
 * To be implemented by any activity using a method to load layout info into the DB.
 */

public interface UpdateDBLayoutInterface 
{
	/**
	 * Reports layout load progress as a single int value.
	 */
	public void iUpdatedDBLayout(int iProgressData);
}
