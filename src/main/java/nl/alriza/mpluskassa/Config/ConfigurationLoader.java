/*
 * Builds a Configuration by reading six known keys through the SOAP API in layers. Load first
 * applies the defaults found in the configuration tree, then the values set globally (branch 0,
 * terminal 0), then for the terminal's branch, then for the terminal itself. Each layer overwrites
 * what earlier ones set, so the most specific non-empty value wins. The configuration field is
 * shared by the helpers and is replaced by a fresh object on each Load.
 */
package nl.alriza.mpluskassa.Config;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import nl.alriza.mpluskassa.Config.Enums.DisposableMode;
import nl.alriza.mpluskassa.DataClasses.Terminal;
import nl.alriza.mpluskassa.EngineClasses.MplusSoapApi;
import nl.alriza.mpluskassa.SoapObjects.VatChange;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ConfigurationLoader {

    private MplusSoapApi api;
    private Terminal terminal;
    private Configuration configuration;

    /**
     * Paths sent to the server and matched both in the defaults tree and in the per-level answers;
     * a key not listed here is never applied.
     */
    static final String
        CONTANT_AFRONDING_KEY = "pos/afrekenen/contant_afronding",
        TAKE_OUT_OR_EAT_HERE_ACTIVATED_KEY = "btwwissel/algemeen/actief",
        TAKE_OUT_OR_EAT_HERE_DEFAULT_KEY = "btwwissel/algemeen/default_keuze",
        DISPOSABLE_TURNOVER_GROUP_KEY = "btwwissel/algemeen/disposable_omzetgroep",
        ADD_DISPOSABLES_AT_TAKE_OUT_KEY = "btwwissel/algemeen/add-disposables-take-out",
        ADD_DISPOSABLES_AT_EAT_HERE_KEY = "btwwissel/algemeen/add-disposables-eat-here";

    private Set<String> keys = Set.of(
        CONTANT_AFRONDING_KEY,
        TAKE_OUT_OR_EAT_HERE_ACTIVATED_KEY,
        TAKE_OUT_OR_EAT_HERE_DEFAULT_KEY,
        DISPOSABLE_TURNOVER_GROUP_KEY,
        ADD_DISPOSABLES_AT_TAKE_OUT_KEY,
        ADD_DISPOSABLES_AT_EAT_HERE_KEY
    );

    public ConfigurationLoader(MplusSoapApi api, Terminal terminal) {
        this.api = api;
        this.terminal = terminal;
    }

    /**
     * Example: tree default for cash rounding 0.05, branch value 0.10, terminal value empty; the
     * terminal layer is skipped and the result is 0.10. An exception from the API or from parsing
     * any value leaves Load without a result.
     */
    public Configuration Load() throws Exception {
        configuration = new Configuration();
        LoadDefaults();
        LoadData(0,0);
        LoadData(terminal.getBranchNumber(), 0);
        LoadData(terminal.getBranchNumber(), terminal.getTerminalNumber());

        return configuration;
    }

    private void LoadData(int branchNumber, int terminalNumber) throws Exception {
        // Only properties named configurationKeyValues are applied, each carrying one key and its
        // value.
        SoapObject soapObject = api.getConfigurationValues(branchNumber, terminalNumber, keys);

        // Loop through properties
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            PropertyInfo pi = soapObject.getPropertyInfo(i);

            if(pi.name.equals("configurationKeyValues")) {
                ProcessConfigurationKeyValues((SoapObject) pi.getValue());
            }
        }
    }

    private void ProcessConfigurationKeyValues(SoapObject configurationKeyValues) {
        String key = configurationKeyValues.getPrimitivePropertyAsString("configurationKey");
        String value = GetValue(configurationKeyValues);

        // An empty value means this level sets nothing, keeping the value from the defaults or a
        // less specific level.
        if(value.isEmpty())
            return;

        // Keys outside these cases are ignored. For the switching flag only the value 1 means
        // enabled; the enum fields are looked up through their fromInt methods.
        switch (key) {
            case CONTANT_AFRONDING_KEY:
                configuration.cashRounding = new BigDecimal(value);
                break;
            case TAKE_OUT_OR_EAT_HERE_ACTIVATED_KEY:
                configuration.takeOutOrEatHereEnabled = Integer.parseInt(value) == 1;
                break;
            case TAKE_OUT_OR_EAT_HERE_DEFAULT_KEY:
                configuration.takeOutOrEatHereDefault = VatChange.fromInt(Integer.parseInt(value));
                break;
            case DISPOSABLE_TURNOVER_GROUP_KEY:
                configuration.disposableTurnoverGroup = Integer.parseInt(value);
                break;
            case ADD_DISPOSABLES_AT_TAKE_OUT_KEY:
                configuration.addDisposablesAtTakeOut = DisposableMode.fromInt(Integer.parseInt(value));
                break;
            case ADD_DISPOSABLES_AT_EAT_HERE_KEY:
                configuration.addDisposablesAtEatHere = DisposableMode.fromInt(Integer.parseInt(value));
                break;
        }
    }

    private String GetValue(SoapObject configurationKeyValues) {
        SoapObject configurationValues = (SoapObject)configurationKeyValues.getProperty("configurationValues");
        return configurationValues.getPrimitivePropertyAsString("value");
    }

    /**
     * Only keys the scanner found in the tree are applied, converted the same way as per-level
     * values; other fields keep the Configuration initializer's value.
     */
    private void LoadDefaults() throws Exception {
        DefaultsScanner dsc = new DefaultsScanner(keys);
        Map<String, String> defaults = dsc.ScanTree(api.getConfigurationTree());

        if(defaults.containsKey(CONTANT_AFRONDING_KEY))
            configuration.cashRounding = new BigDecimal(defaults.get(CONTANT_AFRONDING_KEY));
        if(defaults.containsKey(TAKE_OUT_OR_EAT_HERE_ACTIVATED_KEY))
            configuration.takeOutOrEatHereEnabled = Integer.parseInt(defaults.get(TAKE_OUT_OR_EAT_HERE_ACTIVATED_KEY)) == 1;
        if(defaults.containsKey(TAKE_OUT_OR_EAT_HERE_DEFAULT_KEY))
            configuration.takeOutOrEatHereDefault = VatChange.fromInt(Integer.parseInt(defaults.get(TAKE_OUT_OR_EAT_HERE_DEFAULT_KEY)));
        if(defaults.containsKey(DISPOSABLE_TURNOVER_GROUP_KEY))
            configuration.disposableTurnoverGroup = Integer.parseInt(defaults.get(DISPOSABLE_TURNOVER_GROUP_KEY));
        if(defaults.containsKey(ADD_DISPOSABLES_AT_TAKE_OUT_KEY))
            configuration.addDisposablesAtTakeOut = DisposableMode.fromInt(Integer.parseInt(defaults.get(ADD_DISPOSABLES_AT_TAKE_OUT_KEY)));
        if(defaults.containsKey(ADD_DISPOSABLES_AT_EAT_HERE_KEY))
            configuration.addDisposablesAtEatHere = DisposableMode.fromInt(Integer.parseInt(defaults.get(ADD_DISPOSABLES_AT_EAT_HERE_KEY)));
    }
}
