/*
 * Two callbacks, each with an int result: one for completion and one for cancellation.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface LoginInterface {
    public void loginAttemptCompleted(int result);
    public void LoginAttemptCancelled(int result);
}
