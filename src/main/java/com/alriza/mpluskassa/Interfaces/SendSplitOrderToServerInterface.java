/*
 * Callback giving the integer result once a split order is sent to the server.
 */
package com.alriza.mpluskassa.Interfaces;

/**
 * Interface for SendSplitOrderToServerTask.
 */

public interface SendSplitOrderToServerInterface
{
    void SendSplitOrderToServer_onComplete(int iResult);
}
