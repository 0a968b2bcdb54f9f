package nl.alriza.mpluskassa.ViewModels;

import androidx.lifecycle.ViewModel;

import nl.alriza.mpluskassa.DataClasses.ButtonLayout.ButtonLayoutTabGroup;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

/**
 * Levert de opgeslagen knoppenindeling voor het bestelscherm.
 */

public class OrderingViewModel extends ViewModel { // has no knowledge of app context or app lifecycle

    /**
     * Reads the layout from SettingsDatabase on every call, so a newly stored layout is seen on
     * the next call.
     */
    public ButtonLayoutTabGroup getButtonLayoutTabGroup() { return SettingsDatabase.INSTANCE.storedButtonLayout; }

    public OrderingViewModel() { super(); }

}
