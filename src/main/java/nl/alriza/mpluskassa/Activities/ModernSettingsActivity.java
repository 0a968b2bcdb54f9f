package nl.alriza.mpluskassa.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.InputType;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

/**
 * The "more preferences" screen of ServerSettingsActivity. Every entry is stored in the default
 * SharedPreferences under the key its readers use; the screen is built in code.
 */
public class ModernSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(SettingsDatabase.INSTANCE.getProgramTitle(getApplicationContext(), getString(R.string.settings)));

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferencesFragment())
                    .commit();
        }
    }

    public static class PreferencesFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            setPreferenceScreen(screen);

            addSwitch(screen, "allowSelfSignedCertificates", "Allow self-signed certificates");
            addSwitch(screen, "splitArticleButtonText", "Split article button text");
            addSwitch(screen, "showNfcId", "Show NFC tag id");
            addSwitch(screen, "enableEftLink", "Enable EFT link");
            addSwitch(screen, "allowDirectCash", "Allow direct cash payment");
            addSwitch(screen, "ccvItsUseLocalPrinter", "Print terminal receipts locally");

            addText(screen, "ccvItsTerminalIP", "Payment terminal IP address", "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            // The ports are kept as strings, because EftCcvItsConfiguration reads them with getString
            // and Integer.parseInt.
            addText(screen, "ccvItsRequestPort", "Payment terminal request port", "4100", InputType.TYPE_CLASS_NUMBER);
            addText(screen, "ccvItsListenPort", "Payment terminal listen port", "4102", InputType.TYPE_CLASS_NUMBER);
        }

        private static void addSwitch(PreferenceScreen screen, String key, String title) {
            SwitchPreference preference = new SwitchPreference(screen.getContext());
            preference.setKey(key);
            preference.setTitle(title);
            preference.setDefaultValue(false);
            screen.addPreference(preference);
        }

        /**
         * The summary shows the stored text. A numeric entry accepts only a number, since the readers
         * parse it; anything else is refused and the old value stays.
         */
        private static void addText(PreferenceScreen screen, String key, String title, String defaultValue, final int inputType) {
            EditTextPreference preference = new EditTextPreference(screen.getContext());
            preference.setKey(key);
            preference.setTitle(title);
            preference.setDialogTitle(title);
            preference.setDefaultValue(defaultValue);
            preference.getEditText().setInputType(inputType);
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference p, Object newValue) {
                    String text = newValue.toString();
                    if (inputType == InputType.TYPE_CLASS_NUMBER) {
                        try {
                            Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    }
                    p.setSummary(text);
                    return true;
                }
            });
            // Adding the preference loads its stored value (or stores the default).
            screen.addPreference(preference);
            preference.setSummary(preference.getText());
        }
    }
}
