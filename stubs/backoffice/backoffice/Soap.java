// SOAP 1.1 helpers of the back-office stand-in: reads request elements by local name (prefixes and
// i:type ignored) and writes replies whose elements are all qualified in urn:mplusqapi.
package backoffice;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Soap {
    static final String NS = "urn:mplusqapi";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private Soap() {
    }

    /** The operation element: the first element inside the envelope's Body. */
    static Element operation(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element b = child(envelope, "Body");
        List<Element> ops = b == null ? List.of() : children(b, null);
        if (ops.isEmpty())
            throw new IllegalArgumentException("No operation in the SOAP Body");
        return ops.get(0);
    }

    static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\"><SOAP-ENV:Body>"
                + content + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    static String fault(String code, String message) {
        return envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:" + code + "</faultcode><faultstring>" + escape(message)
                + "</faultstring></SOAP-ENV:Fault>");
    }

    static String local(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceFirst(".*:", "");
    }

    /** Child elements with this local name (all child elements when name is null). */
    static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        if (parent != null)
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element e && (name == null || local(e).equals(name)))
                    result.add(e);
        return result;
    }

    static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    static long num(Element parent, String name, long dflt) {
        String s = text(parent, name);
        return s.isEmpty() ? dflt : new BigDecimal(s).longValue();
    }

    static BigDecimal dec(Element parent, String name) {
        String s = text(parent, name);
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    static boolean bool(Element parent, String name) {
        return text(parent, name).equals("true");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Builds reply content: every element is written as ns:name; null or empty values are left out. */
    static final class Reply {
        final StringBuilder sb = new StringBuilder();
        private final Deque<String> open = new ArrayDeque<>();

        Reply begin(String name) {
            sb.append("<ns:").append(name).append('>');
            open.push(name);
            return this;
        }

        Reply end() {
            sb.append("</ns:").append(open.pop()).append('>');
            return this;
        }

        Reply put(String name, Object value) {
            if (value != null && !value.toString().isEmpty())
                sb.append("<ns:").append(name).append('>').append(escape(value.toString())).append("</ns:").append(name).append('>');
            return this;
        }

        /** An element without content, which the client reads as "". */
        Reply empty(String name) {
            sb.append("<ns:").append(name).append("/>");
            return this;
        }

        Reply date(String name, LocalDateTime t) {
            return begin(name).put("day", t.getDayOfMonth()).put("mon", t.getMonthValue()).put("year", t.getYear())
                    .put("hour", t.getHour()).put("min", t.getMinute()).put("sec", t.getSecond()).end();
        }

        /** colour given as "red,green,blue". */
        Reply colour(String rgb) {
            String[] c = rgb.split(",");
            return begin("colour").put("red", c[0].trim()).put("green", c[1].trim()).put("blue", c[2].trim()).end();
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }
}
