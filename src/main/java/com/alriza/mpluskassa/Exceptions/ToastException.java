/*
 * Checked exception whose only content is the detail text passed to its one constructor.
 */
package com.alriza.mpluskassa.Exceptions;

public class ToastException extends Exception {
    public ToastException(String detail) {
        super(detail);
    }
}
