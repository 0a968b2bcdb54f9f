/*
 * Walks the configuration tree returned by the API and collects the defaultValue of each item
 * whose configurationKey is in the given set. ScanTree resets the result map and visits each
 * top-level configurations property, and ScanTreeGroup recurses through nested subgroups down to
 * the items.
 */
package nl.alriza.mpluskassa.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DefaultsScanner {
    private Set<String> keys;
    private Map<String,String> defaults;

    public DefaultsScanner(Set<String> keys) {
        this.keys = keys;
    }

    /**
     * Returns a new map per call; if a key appears in more than one item, the last one visited
     * wins.
     */
    public Map<String, String> ScanTree(SoapObject tree) {
        defaults = new HashMap<>();

        // Loop through properties
        for (int i = 0; i < tree.getPropertyCount(); i++) {
            PropertyInfo pi = tree.getPropertyInfo(i);

            // Only the 'configurations' properties are scanned
            if(pi.name.equals("configurations")) {
                ScanTreeGroup((SoapObject)pi.getValue());
            }
        }

        return defaults;
    }

    /**
     * Properties with other names are skipped; recursion depth follows the nesting of subgroups.
     */
    private void ScanTreeGroup(SoapObject configurationGroup) {
        // Loop through properties
        for (int i = 0; i < configurationGroup.getPropertyCount(); i++) {
            PropertyInfo pi = configurationGroup.getPropertyInfo(i);

            switch (pi.name) {
                case "configurationSubGroups": {
                    ScanTreeGroup((SoapObject) pi.getValue());
                    break;
                }
                case "configurationItems": {
                    ScanItem((SoapObject) pi.getValue());
                    break;
                }
            }
        }
    }

    private void ScanItem(SoapObject configurationItem) {

        String key = configurationItem.getPrimitivePropertyAsString("configurationKey");

        if(keys.contains(key))
            defaults.put(key, configurationItem.getPrimitivePropertyAsString("defaultValue"));
    }
}
