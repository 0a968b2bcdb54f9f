/*
 * Checked exception with no fields, message or behaviour of its own.
 */
package nl.alriza.mpluskassa.Exceptions;

public class MultiplePLUException extends Exception
{
}
