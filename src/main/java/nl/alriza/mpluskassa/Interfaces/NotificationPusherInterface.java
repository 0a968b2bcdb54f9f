/*
 * Lets callers hand a notification text to Push, which returns an int.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface NotificationPusherInterface {
	public abstract int Push(String strNotification);
}
