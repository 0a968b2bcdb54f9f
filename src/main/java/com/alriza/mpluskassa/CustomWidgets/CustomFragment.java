/*
 * Applies the same shared interface lock to plain fragments. The flag lives in
 * SettingsDatabase.INSTANCE; TryAndSetInterfaceLock claims it and ClearInterfaceLock releases it,
 * each routing through LockInterfaceFragments or UnlockInterfaceFragments to
 * ToggleLockInterfaceFragments, which does nothing until a subclass overrides it. Because onCreate
 * clears the flag, creating any such fragment frees a lock held elsewhere.
 */
package com.alriza.mpluskassa.CustomWidgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;

public class CustomFragment extends Fragment {
    // linken/ontlinken van buttons bij opvragen/vrijgeven van lock
    // In de voorbeeld-implementatie in deze class gebeurt er nog niets
    protected void ToggleLockInterfaceFragments(boolean bInterfaceLocked) {}

    // Het event dat standaard wordt afgevuurd
    protected void LockInterfaceFragments() {
        ToggleLockInterfaceFragments(true);
    }
    protected void UnlockInterfaceFragments() {
        ToggleLockInterfaceFragments(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not locked.
        ClearInterfaceLock();
        // The unlock hook can run twice here, once inside ClearInterfaceLock and once on this
        // line.
        UnlockInterfaceFragments();
    }

    // Methodes om interface-locking mogelijk te maken
    protected synchronized boolean TryAndSetInterfaceLock() {
        boolean _TryAndSetInterfaceLock = false;

        if(SettingsDatabase.INSTANCE.getInterfaceLock()) {
            _TryAndSetInterfaceLock = false;
            // When another holder has the flag, the result is false, yet the lock hook still
            // fires.
            LockInterfaceFragments();
        }
        else {
            SettingsDatabase.INSTANCE.setInterfaceLock(true);
            // Success is judged by reading the flag back after setting it.
            if(SettingsDatabase.INSTANCE.getInterfaceLock()) {
                _TryAndSetInterfaceLock = true;
                LockInterfaceFragments();
            }
            else {
                _TryAndSetInterfaceLock = false;
            }
        }

        return _TryAndSetInterfaceLock;
    }
    protected synchronized void ClearInterfaceLock() {
        SettingsDatabase.INSTANCE.setInterfaceLock(false);
        if(SettingsDatabase.INSTANCE.getInterfaceLock() == false)
            UnlockInterfaceFragments();
    }
}
