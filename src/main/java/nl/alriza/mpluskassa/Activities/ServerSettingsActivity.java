/*
 * Shows and edits the connection and display settings held in the shared
 * SettingsDatabase.INSTANCE, with Engine loading them first and saving every change. onCreate
 * fills the text fields, terminal spinner, check boxes and two list spinners from the stored
 * values, then attaches listeners that write each change straight back: text fields when they lose
 * focus, spinners and check boxes on selection. The controls start locked unless the launching
 * intent asks for edit mode, and the modify button unlocks them only after the management password
 * is entered. onResume refreshes the error, terminal, version and check-box state, and the restart
 * button saves everything, clears the settings and returns to the login screen.
 */
package nl.alriza.mpluskassa.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import nl.alriza.mpluskassa.DataClasses.Terminal;
import nl.alriza.mpluskassa.DialogFragments.ChangePasswordDialogFragment;
import nl.alriza.mpluskassa.EngineClasses.Engine;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class ServerSettingsActivity extends FragmentActivity {

    //#region Declarations
    Engine engine;
    /**
     * Holds this activity so the anonymous listeners below can pass it to the Engine save calls.
     */
    Context context;
    /**
     * Kept as fields, not looked up again, because SwitchControlsEnabled toggles them; they are
     * assigned in onCreate before SwitchControlsEnabled is first called, and calling it earlier
     * would throw inside its try and leave the rest of the controls untouched.
     */
    private Button morePreferencesButton;
    private Button changePassword;

    //#endregion

    //#region Construction and initialization

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_settings);
        // The title is set outside the try below, so a failure here is not logged by that catch.
        setTitle(SettingsDatabase.INSTANCE.getProgramTitle(getApplicationContext(), getString(R.string.settings)));

        // Any exception during setup is logged by the catch at the end, and every step after the
        // failing one is skipped, so later listeners or the lock state may be missing.
        try {
            context = this;
            // The extras are read only for the open_in_editmode flag used at the end of onCreate;
            // b is null when the intent carries no extras.
            Bundle b = getIntent().getExtras();
            engine = new Engine();
            // Settings must be loaded into SettingsDatabase before the fields below read them, or
            // the screen shows whatever the singleton held before.
            engine.getServerSettings(this);

            // Fill in the current settings
            ((EditText) findViewById(R.id.ActServerSettings_txtMplusApiIP)).setText(SettingsDatabase.INSTANCE.getMplusApiHostname());
            ((EditText) findViewById(R.id.ActServerSettings_txtMplusApiPort)).setText("" + SettingsDatabase.INSTANCE.getMplusApiPort());
            ((EditText) findViewById(R.id.ActServerSettings_txtMplusApiCustomIdent)).setText(SettingsDatabase.INSTANCE.getMplusApiCustomIdent());
            ((EditText) findViewById(R.id.ActServerSettings_txtMplusApiCustomSecret)).setText(SettingsDatabase.INSTANCE.getMplusApiCustomSecret());
            ((EditText) findViewById(R.id.ActServerSettings_txtMplusApiTimeout)).setText("" + SettingsDatabase.INSTANCE.getMplusApiTimeout());
            ((EditText) findViewById(R.id.ActServerSettings_txtMplusApiPath)).setText("" + SettingsDatabase.INSTANCE.getMplusApiPath());
            // The terminal list is only shown once terminals have been loaded; otherwise the
            // spinner keeps its layout contents and the selection listener below still runs.
            if (SettingsDatabase.INSTANCE.isActiveTerminalsLoaded()) {
                Spinner terminal_spinner = (Spinner) findViewById(R.id.ActServerSettings_spinTerminal);
                terminal_spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, SettingsDatabase.INSTANCE.getTerminalsArray()));

                Terminal terminal = SettingsDatabase.INSTANCE.getCurrentTerminal();
                if (terminal != null) {
                    // The adapter's first entry is not a terminal, so terminal index i appears at
                    // spinner position i + 1; for example the third terminal (index 2) is selected
                    // at position 3.
                    terminal_spinner.setSelection(SettingsDatabase.INSTANCE.getTerminalIndex(terminal.getBranchNumber(), terminal.getTerminalNumber()) + 1); // On Zero = ""
                }
            }

            ((EditText) findViewById(R.id.ActServerSettings_txtMplusApiIP)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Saving happens only when focus leaves the field, so text typed into a field
                    // that never loses focus is not stored until SaveAll runs.
                    if (!hasFocus) {
                        EditText txt = (EditText) v;
                        SettingsDatabase.INSTANCE.setMplusApiHostname(txt.getText().toString());
                        // Each field saves the whole server settings set through Engine, not just
                        // the value that changed.
                        engine.saveServerSettings(context);
                    }
                }
            });

            ((EditText) findViewById(R.id.ActServerSettings_txtMplusApiPort)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText txt = (EditText) v;
                        // The field must hold digits. parseInt throws NumberFormatException on
                        // empty or non-numeric text, and this callback runs after onCreate's try
                        // has finished, so that catch does not cover it; the stored port is shown
                        // again and nothing is saved.
                        try {
                            SettingsDatabase.INSTANCE.setMplusApiPort(Integer.parseInt(txt.getText().toString()));
                        } catch (NumberFormatException ex) {
                            txt.setText("" + SettingsDatabase.INSTANCE.getMplusApiPort());
                            // Returning here skips the save below, so an invalid entry leaves both
                            // the stored and saved port as they were.
                            return;
                        }
                        engine.saveServerSettings(context);
                    }
                }
            });

            ((EditText) findViewById(R.id.ActServerSettings_txtMplusApiCustomIdent)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText txt = (EditText) v;
                        SettingsDatabase.INSTANCE.setMplusApiCustomIdent(txt.getText().toString());
                        engine.saveServerSettings(context);
                    }
                }
            });

            ((EditText) findViewById(R.id.ActServerSettings_txtMplusApiCustomSecret)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText txt = (EditText) v;
                        SettingsDatabase.INSTANCE.setMplusApiCustomSecret(txt.getText().toString());
                        engine.saveServerSettings(context);
                    }
                }
            });

            ((EditText) findViewById(R.id.ActServerSettings_txtMplusApiTimeout)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText txt = (EditText) v;
                        try {
                            SettingsDatabase.INSTANCE.setMplusApiTimeout(Integer.parseInt(txt.getText().toString()));
                        } catch (NumberFormatException ex) {
                            // Invalid text keeps the stored timeout, which the line below shows.
                        }
                        // The field is rewritten from the store on every focus loss, so it shows
                        // the value the setter kept, and the settings are saved even when the
                        // entry was rejected.
                        txt.setText("" + SettingsDatabase.INSTANCE.getMplusApiTimeout());
                        engine.saveServerSettings(context);
                    }
                }
            });

            ((EditText) findViewById(R.id.ActServerSettings_txtMplusApiPath)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText txt = (EditText) v;
                        SettingsDatabase.INSTANCE.setMplusApiPath(txt.getText().toString());
                        engine.saveServerSettings(context);
                    }
                }
            });

            // The terminal spinner is looked up again here because the earlier local only exists
            // when terminals were loaded.
            Spinner spinner = (Spinner) findViewById(R.id.ActServerSettings_spinTerminal);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 1 to getTerminalCount() map to terminal index position - 1; for
                    // example position 1 selects terminal 0.
                    if (position >= 1 && position <= SettingsDatabase.INSTANCE.getTerminalCount()) {
                        SettingsDatabase.INSTANCE.setCurrentTerminal(SettingsDatabase.INSTANCE.getTerminal(position - 1));
                    } else if (position == 0 && SettingsDatabase.INSTANCE.getTerminalCount() > 0) {
                        SettingsDatabase.INSTANCE.setCurrentTerminal(new Terminal());
                    }
                    engine.saveServerSettings(context);
                    // Refreshes the production-number label so it follows the terminal just chosen
                    // or cleared.
                    updateGksProductionNumber();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Nothing selected is treated like the empty entry: the current terminal is
                    // replaced by an empty Terminal.
                    SettingsDatabase.INSTANCE.setCurrentTerminal(new Terminal());
                    engine.saveServerSettings(context);
                    updateGksProductionNumber();
                }
            });

            // The check boxes are saved as general settings, unlike the text fields and spinners,
            // which save server settings.
            CheckBox chkStelTafelBezetVraag = (CheckBox) findViewById(R.id.ActServerSettings_chkStelTafelBezetVraag);
            // The stored state is applied before the listener is attached, so this setChecked call
            // does not trigger a save.
            chkStelTafelBezetVraag.setChecked(SettingsDatabase.INSTANCE.doStelTafelBezetVraag());
            chkStelTafelBezetVraag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsDatabase.INSTANCE.setStelTafelBezetVraag(isChecked);
                    engine.saveGeneralSettings(context);
                }
            });

            CheckBox chkWachtServerAfbreekbaar = (CheckBox) findViewById(R.id.ActServerSettings_chkWachtServerAfbreekbaar);
            chkWachtServerAfbreekbaar.setChecked(SettingsDatabase.INSTANCE.doWachtOpServerAfbreekbaar());
            chkWachtServerAfbreekbaar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsDatabase.INSTANCE.setWachtOpServerAfbreekbaar(isChecked);
                    engine.saveGeneralSettings(context);
                }
            });

            CheckBox chkExceptionsLog = (CheckBox) findViewById(R.id.ActServerSettings_chkExceptionsLog);
            chkExceptionsLog.setChecked(SettingsDatabase.INSTANCE.isExceptionsLog());
            chkExceptionsLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsDatabase.INSTANCE.setExceptionsLog(isChecked);
                    engine.saveGeneralSettings(context);
                }
            });

            CheckBox chkToonStopwatchPopup = (CheckBox) findViewById(R.id.ActServerSettings_chkToonStopwatchPopup);
            chkToonStopwatchPopup.setChecked(SettingsDatabase.INSTANCE.doToonStopwatchPopup());
            chkToonStopwatchPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsDatabase.INSTANCE.setToonStopwatchPopup(isChecked);
                    engine.saveGeneralSettings(context);
                }
            });

            CheckBox chkToonBerichten = (CheckBox) findViewById(R.id.ActServerSettings_chkToonBerichten);
            chkToonBerichten.setChecked(SettingsDatabase.INSTANCE.doToonBerichten());
            chkToonBerichten.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsDatabase.INSTANCE.setToonBerichten(isChecked);
                    engine.saveGeneralSettings(context);
                }
            });

            Spinner fontsize_spinner = (Spinner) findViewById(R.id.fontsize_spinner);
            // Spinner positions index into the fontsize_array resource, and the same index is what
            // SettingsDatabase stores.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.fontsize_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            fontsize_spinner.setAdapter(adapter);
            fontsize_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SettingsDatabase.INSTANCE.setFontsizePercentageByIndex(position);
                    engine.saveServerSettings(context);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // When nothing is selected the setter receives -1; how that index is handled
                    // is up to SettingsDatabase.
                    SettingsDatabase.INSTANCE.setFontsizePercentageByIndex(-1);
                    engine.saveServerSettings(context);
                }
            });
            // The listener is attached before this selection is applied, so the stored index is
            // reported back to it when the spinner settles and saved again.
            fontsize_spinner.setSelection(SettingsDatabase.INSTANCE.getFontsizePercentageIndex());

            Spinner visible_btn_rows_spinner = (Spinner) findViewById(R.id.visible_btn_rows_spinner);
            // Positions index into visible_btn_rows_array and are stored by index, like the font
            // size spinner.
            ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                    this, R.array.visible_btn_rows_array, android.R.layout.simple_spinner_item);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            visible_btn_rows_spinner.setAdapter(adapter2);
            visible_btn_rows_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SettingsDatabase.INSTANCE.setVisibleBtnRowsByIndex(position);
                    engine.saveServerSettings(context);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    SettingsDatabase.INSTANCE.setVisibleBtnRowsByIndex(-1);
                    engine.saveServerSettings(context);
                }
            });
            // As with the font size spinner, the stored index is applied after the listener, so it
            // is saved back once on selection.
            visible_btn_rows_spinner.setSelection(SettingsDatabase.INSTANCE.getVisibleBtnRowsByIndex());

            morePreferencesButton = (Button) findViewById(R.id.ActServerSettings_Prefs);
            morePreferencesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // This activity is not finished, so returning from the other settings screen
                    // lands back here and onResume refreshes the controls.
                    Intent intent = new Intent(getApplicationContext(), ModernSettingsActivity.class);
                    startActivity(intent);
                }
            });

            changePassword = (Button) findViewById(R.id.ActServerSettings_changePassword);
            changePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePassword();
                }
            });

            // The identification label is filled once at creation and again when restarting.
            updateHardwareIdentifier();

            // With no extras, or without the flag, controls start locked and the modify button is
            // the only way to unlock them.
            SwitchControlsEnabled(b != null ? b.getBoolean("open_in_editmode", false) : false);

        } catch (Exception ex) {
            // The whole setup shares this single catch, so a failure only shows up in the
            // stack-trace log.
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    //#endregion

    private void changePassword() {
        // The management password falls back to a built-in default when none has been stored.
        SharedPreferences mySP = PreferenceManager.getDefaultSharedPreferences(this);
        String server_password = mySP.getString("managementPassword", "1055");
        FragmentManager fm = getSupportFragmentManager();
        ChangePasswordDialogFragment passwordDialogFragment = new ChangePasswordDialogFragment();
        // The dialog fragment is shown with an empty tag, so it cannot be found again by tag
        // through the fragment manager.
        passwordDialogFragment.show(fm, "");
    }

    //#region MainForm Events

    @Override
    protected void onResume() {
        super.onResume();

        // Show Error
        SettingsDatabase settings = SettingsDatabase.INSTANCE;
        // The error dialog is shown only when a message is returned, so resuming without a pending
        // exception shows nothing.
        String lastExceptionMessage = settings.getLastExceptionMessage(true);
        if (lastExceptionMessage != null) {
            showError(settings.getErrorTitle(getApplicationContext()), getString(R.string.technical_details) + "\n" + lastExceptionMessage);
        }
        // Show available Terminals
        if (settings.isActiveTerminalsLoaded()) {
            // The terminal adapter is rebuilt on each resume so terminals loaded while away become
            // selectable, with the current terminal reselected at its index plus one.
            Spinner terminal_spinner = (Spinner) findViewById(R.id.ActServerSettings_spinTerminal);
            terminal_spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, SettingsDatabase.INSTANCE.getTerminalsArray()));

            Terminal terminal = settings.getCurrentTerminal();
            if (terminal != null) {
                terminal_spinner.setSelection(settings.getTerminalIndex(terminal.getBranchNumber(), terminal.getTerminalNumber()) + 1); // On 0 = ""
            }
        }

        // Show MplusApi connection
        TextView version = (TextView) findViewById(R.id.ActServerSettings_lblMplusApiVersion);
        // The label starts dark grey and ends green or red only when a service version is known;
        // the fallback messages keep the grey colour.
        version.setTextColor(Color.DKGRAY);
        if (settings.isServiceVersionLoaded()) {
            String msg = String.format(getString(R.string.android_version_x), Build.VERSION.RELEASE) + "\n";
            msg += String.format(getString(R.string.mplus_service_version_x), settings.getServiceVersionString());
            String min_version = settings.getMinServiceVersion();
            // The minimum version is appended in brackets only when SettingsDatabase provides one.
            if (min_version != null)
                msg += " (" + String.format(getString(R.string.min_required_version), min_version) + ")";
            if (SettingsDatabase.INSTANCE.isDatabaseVersionLoaded()) {
                msg += "\n";
                msg += String.format(getString(R.string.database_version_x), settings.getDatabaseVersion());
            }
            version.setText(msg);

            // Green means a compatible MplusApi version and red an incompatible one; both still
            // show the full version text.
            if (SettingsDatabase.INSTANCE.hasCompatibleMplusApiVersion()) {
                version.setTextColor(Color.GREEN);
            } else {
                version.setTextColor(Color.RED);
            }
        } else {
            // Without a service version the message narrows the cause: no API connection first,
            // then an API without database, otherwise an unknown API.
            if (!SettingsDatabase.INSTANCE.isApiConnected()) {
                version.setText(R.string.no_connection_with_mplus_api);
            } else {
                if (!SettingsDatabase.INSTANCE.isDatabaseConnected()) {
                    version.setText(R.string.api_has_no_connection_with_database);
                } else {
                    version.setText(R.string.connected_to_unknown_api);
                }
            }
        }

        // The check boxes are re-synced from the store; a box whose state differs fires its
        // listener, which saves the general settings again.
        updateGksProductionNumber();
        ((CheckBox) findViewById(R.id.ActServerSettings_chkStelTafelBezetVraag)).setChecked(SettingsDatabase.INSTANCE.doStelTafelBezetVraag());
        ((CheckBox) findViewById(R.id.ActServerSettings_chkWachtServerAfbreekbaar)).setChecked(SettingsDatabase.INSTANCE.doWachtOpServerAfbreekbaar());
        ((CheckBox) findViewById(R.id.ActServerSettings_chkExceptionsLog)).setChecked(SettingsDatabase.INSTANCE.isExceptionsLog());
        ((CheckBox) findViewById(R.id.ActServerSettings_chkToonStopwatchPopup)).setChecked(SettingsDatabase.INSTANCE.doToonStopwatchPopup());
        ((CheckBox) findViewById(R.id.ActServerSettings_chkToonBerichten)).setChecked(SettingsDatabase.INSTANCE.doToonBerichten());
    }

    /**
     * Shows the current terminal's production number in green when it is non-empty, otherwise a
     * grey unknown message; a current terminal is required here.
     */
    protected void updateGksProductionNumber() {
        TextView id = (TextView) findViewById(R.id.ActServerSettings_lblGksProductienummer);
        id.setTextColor(Color.DKGRAY);
        if (SettingsDatabase.INSTANCE.getCurrentTerminal().getGksProductionNumber().length() > 0) {
            id.setText(String.format(getString(R.string.production_number_x), SettingsDatabase.INSTANCE.getCurrentTerminal().getGksProductionNumber()));
            id.setTextColor(Color.GREEN);
            // Only this branch makes the label visible; the unknown branch leaves the visibility
            // from the layout.
            id.setVisibility(View.VISIBLE);
        } else {
            id.setText(R.string.production_number_unknown);
        }
    }

    /**
     * Colours the identification label by the identifier from SettingsDatabase: red when it is
     * missing, empty or starts with INVALID, green otherwise, and makes the label visible in every
     * case.
     */
    protected void updateHardwareIdentifier() {
        TextView id = (TextView) findViewById(R.id.ActServerSettings_lblHardwareIdentifier);
        id.setTextColor(Color.DKGRAY);
        String hardwareIdentifier = SettingsDatabase.INSTANCE.getHardwareIdentifier(getApplicationContext());
        if (hardwareIdentifier != null && !hardwareIdentifier.isEmpty()) {
            if (hardwareIdentifier.startsWith("INVALID")) id.setTextColor(Color.RED);
            else id.setTextColor(Color.GREEN);
            id.setText(String.format(getString(R.string.identification_x), hardwareIdentifier));
            id.setVisibility(TextView.VISIBLE);
        } else {
            id.setTextColor(Color.RED);
            id.setText(R.string.identification_unknown);
            id.setVisibility(TextView.VISIBLE);
        }
    }

    /**
     * Builds a blocking message box: it cannot be dismissed by back or outside taps, only by its
     * OK button, whose handler does nothing beyond closing it.
     */
    private void showError(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Locks or unlocks every editable control, greying the background and text when locked;
     * clearFocus on a text field that had focus triggers its focus listener and saves its value.
     * Always returns 0, and an exception stops the remaining controls from being updated.
     */
    public int SwitchControlsEnabled(boolean Enabled) {
        try {
            EditText input = null;
            input = (EditText) findViewById(R.id.ActServerSettings_txtMplusApiIP);
            input.setEnabled(Enabled);
            input.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            input.setTextColor(Enabled ? Color.BLACK : Color.DKGRAY);
            input.clearFocus();

            input = (EditText) findViewById(R.id.ActServerSettings_txtMplusApiPort);
            input.setEnabled(Enabled);
            input.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            input.setTextColor(Enabled ? Color.BLACK : Color.DKGRAY);
            input.clearFocus();

            input = (EditText) findViewById(R.id.ActServerSettings_txtMplusApiCustomIdent);
            input.setEnabled(Enabled);
            input.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            input.setTextColor(Enabled ? Color.BLACK : Color.DKGRAY);
            input.clearFocus();

            input = (EditText) findViewById(R.id.ActServerSettings_txtMplusApiCustomSecret);
            input.setEnabled(Enabled);
            input.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            input.setTextColor(Enabled ? Color.BLACK : Color.DKGRAY);
            input.clearFocus();

            input = (EditText) findViewById(R.id.ActServerSettings_txtMplusApiTimeout);
            input.setEnabled(Enabled);
            input.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            input.setTextColor(Enabled ? Color.BLACK : Color.DKGRAY);
            input.clearFocus();

            input = (EditText) findViewById(R.id.ActServerSettings_txtMplusApiPath);
            input.setEnabled(Enabled);
            input.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            input.setTextColor(Enabled ? Color.BLACK : Color.DKGRAY);
            input.clearFocus();

            Spinner spinner = (Spinner) findViewById(R.id.ActServerSettings_spinTerminal);
            spinner.setEnabled(Enabled);
            spinner.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            spinner.clearFocus();

            CheckBox chkbox = (CheckBox) findViewById(R.id.ActServerSettings_chkStelTafelBezetVraag);
            chkbox.setEnabled(Enabled);
            chkbox.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            chkbox.clearFocus();

            chkbox = (CheckBox) findViewById(R.id.ActServerSettings_chkWachtServerAfbreekbaar);
            chkbox.setEnabled(Enabled);
            chkbox.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            chkbox.clearFocus();

            chkbox = (CheckBox) findViewById(R.id.ActServerSettings_chkExceptionsLog);
            chkbox.setEnabled(Enabled);
            chkbox.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            chkbox.clearFocus();

            chkbox = (CheckBox) findViewById(R.id.ActServerSettings_chkToonStopwatchPopup);
            chkbox.setEnabled(Enabled);
            chkbox.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            chkbox.clearFocus();

            chkbox = (CheckBox) findViewById(R.id.ActServerSettings_chkToonBerichten);
            chkbox.setEnabled(Enabled);
            chkbox.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            chkbox.clearFocus();

            spinner = (Spinner) findViewById(R.id.fontsize_spinner);
            spinner.setEnabled(Enabled);
            spinner.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            spinner.clearFocus();

            spinner = (Spinner) findViewById(R.id.visible_btn_rows_spinner);
            spinner.setEnabled(Enabled);
            spinner.setBackgroundColor(Enabled ? Color.WHITE : Color.LTGRAY);
            spinner.clearFocus();

            morePreferencesButton.setEnabled(Enabled);
            changePassword.setEnabled(Enabled);

            // The modify button works opposite to the other controls: it is enabled while they are
            // locked and disabled once they are unlocked, when the hint label appears.
            Button cmd = (Button) findViewById(R.id.ActServerSettings_cmdModify);
            if (Enabled) {
                cmd.setEnabled(false);
                cmd.setBackgroundResource(R.drawable.act_configscreen_cmdbutton_disabled);
                cmd.setTextColor(Color.WHITE);
                findViewById(R.id.ActServerSettings_lblHint).setVisibility(View.VISIBLE);
            } else {
                cmd.setEnabled(true);
                cmd.setBackgroundResource(R.drawable.act_cmdokay);
                cmd.setTextColor(Color.WHITE);
                findViewById(R.id.ActServerSettings_lblHint).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        return 0;
    }

    /**
     * Asks for the management password in a numeric password field before unlocking the controls.
     * A wrong entry reopens the same prompt by calling this method again, so only cancel ends the
     * loop without unlocking.
     */
    public void cmdModify_onClick(final View ThisView) {
        try {
            final AlertDialog.Builder alertPrompt = new AlertDialog.Builder(this);
            alertPrompt.setTitle(R.string.edit);
            alertPrompt.setMessage(R.string.only_edit_these_when_you_understand);
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
            alertPrompt.setView(input);
            final SharedPreferences mySP = PreferenceManager.getDefaultSharedPreferences(this);
            // The expected password is read once when the prompt is built, so a change made while
            // the prompt is open is not seen until it is shown again.
            final String pw = mySP.getString("managementPassword", "1055");
            alertPrompt.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (input.getText().toString().equals(pw)) {
                        SwitchControlsEnabled(true);
                    } else {
                        cmdModify_onClick(ThisView);
                    }
                }
            });
            alertPrompt.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            // Not cancelable, so the prompt only closes through OK or cancel.
            alertPrompt.setCancelable(false);
            alertPrompt.show();
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
    }

    /**
     * Starts the login screen and finishes this activity so it leaves the back stack; always
     * returns 0, even when the start fails and is only logged.
     */
    private int startLoginActivity() {
        try {
            Intent intent = null;
            intent = new Intent(getApplicationContext(), LoginActivity.class);

            startActivityForResult(intent, 0);
            finish();
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }
        return 0;
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * finishAffinity closes this task's activities and System.exit then ends the whole process.
     */
    public void cmdClose_onClick(View ThisView) {
        finishAffinity();
        System.exit(0);
    }

    /**
     * Left empty so the back key does nothing; the close and restart buttons are the only ways out
     * of this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The order matters: SaveAll stores the field contents before the settings are cleared, and
     * only then does the login screen start. A non-numeric port or timeout makes SaveAll throw, so
     * the catch logs it and clearing and the login start are skipped.
     */
    public void cmdRestart_onClick(View ThisView) {
        try {
            updateHardwareIdentifier();
            SaveAll();
            SettingsDatabase.INSTANCE.clear();
            startLoginActivity();
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

    }

    //#endregion

    //#region Persistence
    public void SaveAll() {
        // Copies all six text fields into SettingsDatabase regardless of focus, so values not yet
        // saved by a focus listener are kept; spinners and check boxes are not read here because
        // they save on change.
        EditText input = (EditText) findViewById(R.id.ActServerSettings_txtMplusApiIP);
        SettingsDatabase.INSTANCE.setMplusApiHostname(input.getText().toString());

        input = (EditText) findViewById(R.id.ActServerSettings_txtMplusApiPort);
        // Unlike the focus listeners, nothing here catches a bad number; an empty or non-numeric
        // port or timeout throws to the caller before anything is saved.
        SettingsDatabase.INSTANCE.setMplusApiPort(Integer.parseInt(input.getText().toString()));

        input = (EditText) findViewById(R.id.ActServerSettings_txtMplusApiCustomIdent);
        SettingsDatabase.INSTANCE.setMplusApiCustomIdent(input.getText().toString());

        input = (EditText) findViewById(R.id.ActServerSettings_txtMplusApiCustomSecret);
        SettingsDatabase.INSTANCE.setMplusApiCustomSecret(input.getText().toString());

        input = (EditText) findViewById(R.id.ActServerSettings_txtMplusApiTimeout);
        SettingsDatabase.INSTANCE.setMplusApiTimeout(Integer.parseInt(input.getText().toString()));
        // The field is rewritten from the store so it shows the timeout the setter actually kept.
        input.setText("" + SettingsDatabase.INSTANCE.getMplusApiTimeout());

        input = (EditText) findViewById(R.id.ActServerSettings_txtMplusApiPath);
        SettingsDatabase.INSTANCE.setMplusApiPath(input.getText().toString());

        // A single save at the end writes all the values copied above.
        engine.saveServerSettings(context);
    }
    //#endregion
}
