package com.alriza.mpluskassa.Interfaces;

// Interface implemented for activities requesting the current M+ server API version.
public interface GetMplusApiVersionInterface 
{
	/**
	 * Update the UI when the get M+ API version info is completed.
	 * @param iResult EngineResults to indicate the end result of the get API version attempt.
	 */
	public void GetMplusApiVersionInterfaceAttemptCompleted(int iResult);
}
