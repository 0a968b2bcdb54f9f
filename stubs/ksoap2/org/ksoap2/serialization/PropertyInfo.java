// Stand-in for ksoap2-android's PropertyInfo: name, namespace and value of one child element.
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class STRING_CLASS = String.class;

    public String name;
    /** Null writes the name as given, without a prefix. */
    public String namespace;
    public Object type = Object.class;
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
