package com.alriza.mpluskassa.Interfaces;

/**
 * Offers a method by which some activities can push notifications onto the device screen.
 */
public interface NotificationPusherInterface 
{
	/**
	 * Takes a plain message string and returns an int.
	 */
	public int Push(String sSimpleMessage);
}
