/*
 * Base fragment that shares the SettingsDatabase interface-lock flag with other screens and gives
 * empty defaults for the price-input callbacks. Creating it clears the flag and calls the unlock
 * hook. Subclasses claim the flag with tryAndSetInterfaceLock and override
 * toggleLockInterfaceFragments.
 */
package nl.alriza.mpluskassa.CustomWidgets;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.util.ArrayList;

import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.InputPriceFragmentInterface;

public class
CustomFragment extends Fragment implements InputPriceFragmentInterface {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // clearInterfaceLock already calls the unlock hook when the flag clears, so the hook runs
        // twice on creation.
        clearInterfaceLock();
        unlockInterfaceFragments();

    }


    /**
     * Returns true only when the flag was free and reads as set afterwards. If it is already held,
     * the lock hook runs and false is returned.
     */
    protected synchronized boolean tryAndSetInterfaceLock()
    {
        boolean bSuccess = false;
        if (SettingsDatabase.INSTANCE.isInterfaceLocked())
        {
            lockInterfaceFragments();
        }

        else {
            SettingsDatabase.INSTANCE.setInterfaceLocked(true);
            if (SettingsDatabase.INSTANCE.isInterfaceLocked()) {
                bSuccess =  true;
                lockInterfaceFragments();
            }
        }

        return bSuccess;
    }
    protected void lockInterfaceFragments() {toggleLockInterfaceFragments(true);}
    protected void unlockInterfaceFragments() { toggleLockInterfaceFragments(false); }
    protected void toggleLockInterfaceFragments(boolean bLock) {}


    protected synchronized void clearInterfaceLock() {
        SettingsDatabase.INSTANCE.setInterfaceLocked(false);
        if (SettingsDatabase.INSTANCE.isInterfaceLocked() == false)
        {
            unlockInterfaceFragments();
        }

    }

    /**
     * Empty callbacks; subclasses override only those they need.
     */
    @Override
    public void InputPriceFragmentInterface_onReturn(BigDecimal bdReturn) {

    }

    @Override
    public void InputPriceFragmentInterface_onOk(ArrayList<ArticleOrdered> lOrderedArticles, ArrayList<ArticleOrdered> lFreeArticles) {

    }

    @Override
    public void InputPriceFragmentInterface_onCancel() {

    }
}
