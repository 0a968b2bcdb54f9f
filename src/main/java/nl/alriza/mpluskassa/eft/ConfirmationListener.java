/*
 * Callback that gets the user's yes or no answer to a confirmation request.
 */
package nl.alriza.mpluskassa.eft;

public interface ConfirmationListener {
    void confirm(boolean confirmed);
}
