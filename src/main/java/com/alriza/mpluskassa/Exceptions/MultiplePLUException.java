/*
 * Checked exception with no detail message or cause, built only by its no-argument constructor.
 */
package com.alriza.mpluskassa.Exceptions;

public class MultiplePLUException extends Exception {
    public MultiplePLUException() {
        super();
    }
}
