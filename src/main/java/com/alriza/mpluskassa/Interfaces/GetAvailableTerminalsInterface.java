package com.alriza.mpluskassa.Interfaces;

// Interface implemented for activities requesting a list of available terminals.
public interface GetAvailableTerminalsInterface 
{
	/**
	 * Update the UI when the get terminal list attempt is completed.
	 * @param iResult EngineResults to indicate the end result of the get terminal list attempt.
	 */
	public void GetAvailableTerminalsAttemptCompleted(int iResult);
}
