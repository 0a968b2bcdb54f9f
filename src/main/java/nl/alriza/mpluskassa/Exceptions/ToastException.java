/*
 * Checked exception that only passes its message on to Exception's constructor.
 */
package nl.alriza.mpluskassa.Exceptions;

public class ToastException extends Exception
{
    public ToastException(String message)
    {
        super(message);
    }
}
