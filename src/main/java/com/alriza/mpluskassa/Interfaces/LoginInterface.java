package com.alriza.mpluskassa.Interfaces;

// Interface implemented for activities with users logging in.
public interface LoginInterface {

	/**
	 * Update the UI when the login attempt is completed.
	 * @param iResult EngineResults to indicate the end result of the login attempt.
	 */
	public void LoginAttemptCompleted(int iResult);

	/**
	 * Update the UI when the login attempt is cancelled.
	 * @param iResult EngineResults to indicate if the update checks failed.
	 */
	public void LoginAttemptCancelled(int iResult);
}
