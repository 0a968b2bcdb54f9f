// Stand-in for ksoap2-android's SoapObject: a named element with an ordered list of child properties.
// A "primitive" property is any value that is not a SoapObject (text, number, boolean, SoapPrimitive).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public void addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
    }

    /** Adds an unqualified child; the name is written as given (so "n0:day" keeps its prefix). */
    public void addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = name;
        propertyInfo.type = value == null ? Object.class : value.getClass();
        propertyInfo.setValue(value);
        properties.add(propertyInfo);
    }

    /** Adds soapObject as a child element named by its own namespace and name. */
    public void addSoapObject(SoapObject soapObject) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = soapObject.name;
        propertyInfo.namespace = soapObject.namespace;
        propertyInfo.type = SoapObject.class;
        propertyInfo.setValue(soapObject);
        properties.add(propertyInfo);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    /** Copies name, namespace, type and value of the property at index into propertyInfo. */
    public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
        PropertyInfo p = properties.get(index);
        propertyInfo.name = p.name;
        propertyInfo.namespace = p.namespace;
        propertyInfo.type = p.type;
        propertyInfo.setValue(p.getValue());
    }

    public boolean hasProperty(String name) {
        return find(null, name) != null;
    }

    public Object getProperty(String name) {
        PropertyInfo p = find(null, name);
        if (p == null)
            throw new RuntimeException("illegal property: " + name);
        return p.getValue();
    }

    public Object getPropertySafely(String name, Object defaultThing) {
        PropertyInfo p = find(null, name);
        return p == null ? defaultThing : p.getValue();
    }

    public String getPropertyAsString(String name) {
        return getProperty(name).toString();
    }

    public String getPropertySafelyAsString(String name) {
        Object value = getPropertySafely(name, null);
        return value == null ? "" : value.toString();
    }

    public String getPrimitivePropertyAsString(String name) {
        return primitiveText(getProperty(name));
    }

    public String getPrimitivePropertySafelyAsString(String name) {
        return primitiveText(getPropertySafely(name, null));
    }

    /** As getPrimitivePropertySafelyAsString(name), but the property's namespace must match too. */
    public String getPrimitivePropertySafelyAsString(String namespace, String name) {
        PropertyInfo p = find(namespace, name);
        return primitiveText(p == null ? null : p.getValue());
    }

    private static String primitiveText(Object value) {
        return value == null || value instanceof SoapObject ? "" : value.toString();
    }

    /** First property with this name (and, if namespace is not null, this namespace). */
    private PropertyInfo find(String namespace, String name) {
        for (PropertyInfo p : properties)
            if (name.equals(p.name) && (namespace == null || namespace.equals(p.namespace)))
                return p;
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties)
            sb.append(p.name).append('=').append(p.getValue()).append("; ");
        return sb.append('}').toString();
    }
}
