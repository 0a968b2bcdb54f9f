/*
 * Callback fired with the id of a clicked store button.
 */
package com.alriza.mpluskassa.Interfaces;

public interface StoreButtonInterfaceInterface
{
    void StoreButton_OnClick(long lButton_Id);
}
