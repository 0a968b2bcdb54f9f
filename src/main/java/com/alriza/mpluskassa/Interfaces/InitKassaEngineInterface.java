package com.alriza.mpluskassa.Interfaces;

/**
 * Interface for updating the UI while initiating the Kassa Engine.
 */

public interface InitKassaEngineInterface
{
}
