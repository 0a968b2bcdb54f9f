// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the outgoing SoapObject as a
// SOAP 1.1 request and reads the reply Body into a SoapFault or a SoapObject/SoapPrimitive tree.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Strings are written without i:type. */
    public boolean implicitTypes;

    private Object bodyOut;
    private final List<Object[]> mappings = new ArrayList<>(); // {namespace, name, Class, Marshal}
    private int prefixCount;

    /** Only SOAP 1.1 (VER11) is written and read. */
    public SoapSerializationEnvelope(int version) {
    }

    /** No id/root adornments are ever written, so this has nothing to switch. */
    public void setAddAdornments(boolean addAdornments) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Values of clazz are written with i:type="namespace:name" and text from marshal; reply
     *  elements typed so are read back through marshal. */
    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        mappings.add(new Object[]{namespace, name, clazz, marshal});
    }

    @Override
    public byte[] createRequestData() {
        Map<String, String> prefixes = new HashMap<>();
        prefixes.put(XSI, "i");
        prefixes.put(XSD, "d");
        prefixes.put(ENC, "c");
        prefixes.put(ENV, "v");
        prefixCount = 0;
        // The Header is always written empty here, whereas ksoap2 writes any headerOut elements of
        // the envelope into it.
        StringBuilder xml = new StringBuilder("<v:Envelope xmlns:i=\"" + XSI + "\" xmlns:d=\"" + XSD
                + "\" xmlns:c=\"" + ENC + "\" xmlns:v=\"" + ENV + "\"><v:Header /><v:Body>");
        SoapObject body = (SoapObject) bodyOut;
        writeElement(xml, body.getNamespace(), body.getName(), body, prefixes);
        xml.append("</v:Body></v:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void writeElement(StringBuilder xml, String namespace, String name, Object value,
                              Map<String, String> prefixes) {
        Map<String, String> scope = new HashMap<>(prefixes);
        StringBuilder attributes = new StringBuilder();
        String tag = namespace == null ? name : prefix(namespace, scope, attributes) + ":" + name;
        String text = null;
        if (value == null) {
            attributes.append(" i:null=\"true\"");
        } else if (!(value instanceof SoapObject)) {
            String type = null;
            Object[] mapping = mapping(value.getClass());
            if (value instanceof String) {
                type = implicitTypes ? null : "d:string";
            } else if (value instanceof Integer) {
                type = "d:int";
            } else if (value instanceof Long) {
                type = "d:long";
            } else if (value instanceof Boolean) {
                type = "d:boolean";
            } else if (mapping != null) {
                type = prefix((String) mapping[0], scope, attributes) + ":" + mapping[1];
                text = ((Marshal) mapping[3]).writeInstance(value);
            } else {
                throw new RuntimeException("Cannot serialize: " + value);
            }
            if (type != null)
                attributes.append(" i:type=\"").append(type).append('"');
            if (text == null)
                text = value.toString();
        }

        xml.append('<').append(tag).append(attributes);
        if (value == null) {
            xml.append(" />");
            return;
        }
        xml.append('>');
        if (value instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) value;
            for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                PropertyInfo p = soapObject.getPropertyInfo(i);
                writeElement(xml, p.namespace, p.name, p.getValue(), scope);
            }
        } else {
            xml.append(escape(text));
        }
        xml.append("</").append(tag).append('>');
    }

    /** Prefix bound to namespace in scope; a new one (n0, n1, ...) is declared in attributes. */
    private String prefix(String namespace, Map<String, String> scope, StringBuilder attributes) {
        String prefix = scope.get(namespace);
        if (prefix == null) {
            prefix = "n" + prefixCount++;
            scope.put(namespace, prefix);
            attributes.append(" xmlns:").append(prefix).append("=\"").append(escape(namespace)).append('"');
        }
        return prefix;
    }

    private Object[] mapping(Class clazz) {
        for (Object[] mapping : mappings)
            if (mapping[2] == clazz)
                return mapping;
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        // Skip a Header (or anything else) up to the Body.
        while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName()))
            read(parser);
        parser.require(XmlPullParser.START_TAG, ENV, "Body");

        bodyIn = null;
        if (parser.nextTag() != XmlPullParser.START_TAG)
            return;
        boolean fault = "Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace());
        Object body = read(parser);
        if (fault) {
            // Only faultcode and faultstring are kept, whereas ksoap2's SoapFault also keeps the
            // faultactor and the detail element of the reply.
            SoapObject faultObject = body instanceof SoapObject ? (SoapObject) body : new SoapObject(ENV, "Fault");
            Object faultcode = faultObject.getPropertySafely("faultcode", null);
            Object faultstring = faultObject.getPropertySafely("faultstring", null);
            bodyIn = new SoapFault(faultcode == null ? null : faultcode.toString(),
                    faultstring == null ? null : faultstring.toString());
        } else {
            bodyIn = body;
        }
    }

    /**
     * Reads the element at the parser's START_TAG up to its END_TAG. Child elements give a
     * SoapObject named after the element; text only gives a SoapPrimitive (or the mapped type
     * if i:type names a mapping); an empty element gives an empty SoapObject "anyType".
     */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        Object[] mapping = null;
        // href/id references are not followed here, so a reference element reads as an empty
        // anyType object, whereas ksoap2 resolves them to their multiRef elements.
        String type = parser.getAttributeValue(XSI, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            String typeNamespace = parser.getNamespace(colon < 0 ? null : type.substring(0, colon));
            for (Object[] m : mappings)
                if (m[0].equals(typeNamespace) && m[1].equals(type.substring(colon + 1)))
                    mapping = m;
        }

        SoapObject soapObject = new SoapObject(namespace, name);
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                PropertyInfo child = new PropertyInfo();
                child.namespace = parser.getNamespace();
                child.name = parser.getName();
                child.setValue(read(parser));
                soapObject.addProperty(child);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }

        if (soapObject.getPropertyCount() > 0)
            return soapObject;
        if (text.length() == 0)
            return new SoapObject(namespace, "anyType");
        if (mapping != null)
            return ((Marshal) mapping[3]).readInstance(text.toString());
        return new SoapPrimitive(namespace, name, text.toString());
    }
}
