/*
 * Declares one method that takes no arguments and returns an int.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface ManipulateInputFieldsInterface {
    public int ClearAll ();
}
