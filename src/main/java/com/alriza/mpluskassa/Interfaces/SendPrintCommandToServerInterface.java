/*
 * Callback giving a print command's integer result together with the command code.
 */
package com.alriza.mpluskassa.Interfaces;

/**
 * Interface for PrintTableCheck.
 */

public interface SendPrintCommandToServerInterface
{
    void SendPrintCommandToServer_onComplete(int iResult, int iCommand);
}
