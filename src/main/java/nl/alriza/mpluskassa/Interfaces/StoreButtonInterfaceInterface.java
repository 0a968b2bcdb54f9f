/*
 * Click callback that receives a long store ID.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface StoreButtonInterfaceInterface {
    public void StoreButton_OnClick(long iStoreID);
}
