/*
 * Checked exception that carries a message together with its underlying cause.
 */
package nl.alriza.mpluskassa.EngineClasses;

public class SoapParseException extends Exception {
    public SoapParseException(String pErrorMessage, Throwable pCause) {
        super(pErrorMessage, pCause);
    }
}
