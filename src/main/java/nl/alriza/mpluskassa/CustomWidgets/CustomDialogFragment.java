/*
 * Base dialog fragment that shares a single interface-lock flag, stored in SettingsDatabase, with
 * other screens, and offers chained int and boolean argument setters. Creating the fragment clears
 * the flag and calls the unlock hook. Subclasses claim the flag with TryAndSetInterfaceLock and
 * override ToggleLockInterfaceFragments to react.
 */
package nl.alriza.mpluskassa.CustomWidgets;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

public class CustomDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ClearInterfaceLock already calls the unlock hook once the flag reads false, so the hook
        // runs twice here and must tolerate repeats.
        ClearInterfaceLock();
        UnlockInterfaceFragments();

    }

    //Simplistic argument menagement
    public int getArgument(String name, int intdefaultValue) {        return getArguments() == null ? intdefaultValue : getArguments().getInt(name, intdefaultValue);    }


    /**
     * Reuses the existing bundle, replaces the key and returns this, which allows chaining such as
     * setArgument("a", 1).setArgument("b", true).
     */
    public CustomDialogFragment setArgument(String name, boolean value) {
        Bundle args = preSetArgument(name);
        args.putBoolean(name, value);
        return postSetArgument(args);
    }

    public CustomDialogFragment setArgument(String name, int value) {
        Bundle args = preSetArgument(name);
        args.putInt(name, value);
        return postSetArgument(args);
    }
    private Bundle preSetArgument(String name) {

        Bundle args = getArguments();

        if (args == null)
            args = new Bundle();

        args.remove(name);

        return args;
    }

    private CustomDialogFragment postSetArgument(Bundle bundle)
    {
        setArguments(bundle);
        return this;
    }

    /**
     * Returns true only when the flag was free and reads as set afterwards. If it is already held,
     * the lock hook still runs and false is returned. The synchronized keyword guards only this
     * instance.
     */
    protected synchronized boolean TryAndSetInterfaceLock()
    {
        boolean bSuccess = false;
        if (SettingsDatabase.INSTANCE.isInterfaceLocked())
        {
            LockInterfaceFragments();
        }

        else {
            SettingsDatabase.INSTANCE.setInterfaceLocked(true);
            if (SettingsDatabase.INSTANCE.isInterfaceLocked()) {
                bSuccess =  true;
                LockInterfaceFragments();
            }
        }
        return bSuccess;
    }
    //deze override
    protected void LockInterfaceFragments() {ToggleLockInterfaceFragments(true);}
    protected void UnlockInterfaceFragments() { ToggleLockInterfaceFragments(false); }
    /**
     * Empty hook for subclasses; the lock and unlock helpers pass true or false to it.
     */
    protected void ToggleLockInterfaceFragments(boolean bLock) {}

    protected synchronized void ClearInterfaceLock() {
        SettingsDatabase.INSTANCE.setInterfaceLocked(false);
        if (SettingsDatabase.INSTANCE.isInterfaceLocked() == false)
        {
            UnlockInterfaceFragments();
        }



    }

}
