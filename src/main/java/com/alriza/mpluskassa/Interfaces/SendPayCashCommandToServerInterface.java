/*
 * Callback giving the integer result and a message after a cash payment command.
 */
package com.alriza.mpluskassa.Interfaces;

/**
 * Interface for PayCash.
 */
public interface SendPayCashCommandToServerInterface
{
    void SendPayCashCommandToServer_onComplete(int iResult, String message);
}
