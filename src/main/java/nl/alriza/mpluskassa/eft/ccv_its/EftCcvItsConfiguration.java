/*
 * Reads the CCV ITS connection settings once, when constructed. The field initializers are always
 * overwritten by the constructor, which builds workstationId from the current terminal (branch 3,
 * terminal 7 gives "F3K7") and reads the rest from default SharedPreferences.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import nl.alriza.mpluskassa.DataClasses.Terminal;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

public class EftCcvItsConfiguration {
    public String workstationId = "POS";
    public String terminalAddress = "192.168.0.180";
    public int requestPort = 4100;
    public int listenPort = 4102;
    public boolean useLocalPrinter = false;

    public EftCcvItsConfiguration(Context context) {
        Terminal terminal = SettingsDatabase.INSTANCE.getCurrentTerminal();
        workstationId = String.format("F%dK%d", terminal.getBranchNumber(), terminal.getTerminalNumber());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        terminalAddress = prefs.getString("ccvItsTerminalIP", "");
        // Ports are stored as strings, so a non-numeric value makes parseInt throw
        // NumberFormatException here.
        requestPort = Integer.parseInt(prefs.getString("ccvItsRequestPort", "4100"));
        listenPort = Integer.parseInt(prefs.getString("ccvItsListenPort", "4102"));
        useLocalPrinter = prefs.getBoolean("ccvItsUseLocalPrinter", false);
    }
}
