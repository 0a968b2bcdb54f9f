package com.alriza.mpluskassa.Interfaces;

/**
 * To be implemented by any activity using a method to load employee info into the DB.
 */

public interface UpdateDBEmployeesInterface 
{
}
