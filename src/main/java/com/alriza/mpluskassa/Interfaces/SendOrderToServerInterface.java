/*
 * Callback giving the integer result once an order is sent to the server.
 */
package com.alriza.mpluskassa.Interfaces;

/**
 * Interface for SendOrderToServerTask.
 */

public interface SendOrderToServerInterface
{
    void SendOrderToServer_onComplete(int iResult);
}
