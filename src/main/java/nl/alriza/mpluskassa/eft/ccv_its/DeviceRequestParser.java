/*
 * Turns one XML message from the terminal into a DeviceRequest using a DOM builder that is created
 * once and reused for every call to parse. parse reads the RequestType, RequestID and
 * WorkstationID attributes of the root. Each Output child fills the output fields, text lines and
 * E-Journal record, and each Input child fills the input target and the Command fields. Unknown
 * attributes and elements are skipped, and a later element of the same kind overwrites earlier
 * values. It returns null when the XML does not parse or the root is not DeviceRequest. Bad enum
 * or number values throw out of parse. DocumentBuilder is not thread-safe, so one instance must
 * not parse on two threads at once.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nl.alriza.mpluskassa.eft.Receipt;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser voor een DeviceRequest
 */
class DeviceRequestParser
{
    private static final String ns = "http://www.nrf-arts.org/IXRetail/namespace";
    private static final String TAG = "DeviceRequestParser";
    private DocumentBuilder builder;

    DeviceRequestParser()
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
        {
            // Geen DOCTYPE en dus geen externe entiteiten toestaan
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // Niet ondersteund door deze parser
        }
        // Entity references are left unexpanded; together with the refused DOCTYPE this keeps
        // entity content out of the parsed text.
        factory.setExpandEntityReferences(false);
        try
        {
            this.builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // Construction fails with an unchecked exception, so there is never a parser without a
            // builder.
            throw new RuntimeException("DocumentBuilderFactory.newDocumentBuilder failed");
        }
    }

    public DeviceRequest parse(InputStream stream) throws XmlPullParserException, IOException {
        Document doc;
        try {
            // An IOException from reading the stream goes to the caller; only a SAXException turns
            // into a null result.
            doc = this.builder.parse(stream);
        } catch (SAXException e) {
            Log.e(TAG, "Problem parsing msg from terminal", e);
            return null;
        }
        Element root = doc.getDocumentElement();
        // The factory is not namespace-aware, so names are compared as written; a prefixed root
        // such as "x:DeviceRequest" would not match.
        if (root.getNodeName().equals("DeviceRequest")) {
            DeviceRequest deviceRequest = new DeviceRequest();

            // verplichte attributen als data members opslaan
            NamedNodeMap attr = root.getAttributes();
            for (int i = 0, l = attr.getLength(); i < l; i++) {
                Node childNode = attr.item(i);
                String setValue = childNode.getTextContent();
                switch (childNode.getNodeName()) {
                    case "RequestType":
                        // valueOf only accepts exactly "Output" or "Input" and throws
                        // IllegalArgumentException for any other value, which leaves parse.
                        deviceRequest.requestType = DeviceRequestType.valueOf(setValue);
                        break;
                    case "RequestID":
                        deviceRequest.requestID = setValue;
                        break;
                    case "WorkstationID":
                        deviceRequest.workstationID = setValue;
                        break;
                }
            }

            // Parse de aanvraag afhankelijk van aangegeven type
            NodeList nl = root.getChildNodes();
            for (int i = 0, l = nl.getLength(); i < l; i++) {
                Node node = nl.item(i);
                // Skips whitespace text and comments between the child elements.
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String nodeName = node.getNodeName();
                if ("Output".equals(nodeName)) {
                   parseOutput(node, deviceRequest);
                }
                else if ("Input".equals(nodeName))
                {
                    parseInput(node, deviceRequest);
                }
            }

            return deviceRequest;
        } else {
            Log.e(TAG, "Onverwacht XML bericht");
            return null;
        }

    }

    private static void parseInput(Node node, DeviceRequest deviceRequest) {
        NamedNodeMap attrib = node.getAttributes();

        // lees attributes...
        for (int i = 0, l = attrib.getLength(); i < l; i++) {
            Node cn = attrib.item(i);
            String attName = cn.getNodeName();
            String attVal = cn.getTextContent();
            if (attName.equals("InDeviceTarget"))
                deviceRequest.inDeviceTarget = attVal;
        }

        // lees children: Command
        NodeList nl = node.getChildNodes();
        for (int i = 0, l = nl.getLength(); i < l; i++) {
            Node cn = nl.item(i);
            // If there are several Command elements, each one overwrites the input fields, so the
            // last one wins.
            if (cn.getNodeType() == Node.ELEMENT_NODE && "Command".equals(cn.getNodeName())) {
                parseCommand(cn, deviceRequest);
            }
        }
    }

    private static void parseCommand(Node node, DeviceRequest deviceRequest) {
        NamedNodeMap attrib = node.getAttributes();

        // lees attributes...
        for (int i = 0, l = attrib.getLength(); i < l; i++) {
            Node cn = attrib.item(i);
            String attName = cn.getNodeName();
            String attVal = cn.getTextContent();
            // Integer.valueOf throws NumberFormatException on a value that is not numeric, and
            // that exception leaves parse.
            if ("MinLength".equals(attName))
                deviceRequest.inMinLength = Integer.valueOf(attVal);
            else if ("MaxLength".equals(attName))
                deviceRequest.inMaxLength = Integer.valueOf(attVal);
            else if ("TimeOut".equals(attName))
                deviceRequest.inTimeOut = Integer.valueOf(attVal);
        }

        // lees text
        deviceRequest.inCommand = node.getTextContent();
    }

    private static void parseOutput(Node node, DeviceRequest deviceRequest) {
        NamedNodeMap attrib = node.getAttributes();

        // Lees attributes
        for (int i = 0, l = attrib.getLength(); i < l; i++) {
            Node cn = attrib.item(i);
            String attName = cn.getNodeName();
            String attVal = cn.getTextContent();
            if (attName.equals("OutDeviceTarget")) {
                deviceRequest.outDeviceTarget = DeviceTarget.fromString(attVal);
            }
            else if (attName.equals("ReceiptCopies")) {
                // A value that is not numeric throws NumberFormatException out of parse.
                deviceRequest.receiptCopies = Integer.parseInt(attVal);
            }
            else if (attName.equals("RequestSignature")) {
                deviceRequest.requestSignature = attVal;
            }
            else if (attName.equals("RequestIdentification")) {
                deviceRequest.requestIdentification = attVal;
            }
            else if (attName.equals("RequestMerchantSignature")) {
                deviceRequest.requestMerchantSignature = attVal;
            }
            else if (attName.equals("TicketType")) {
                deviceRequest.ticketType = attVal;
            }
        }

        // Lees children
        NodeList nl = node.getChildNodes();
        String nodeName;
        Node cn;
        short nodeType;
        // A new Receipt is created for every Output element, so textLines is set (possibly empty)
        // only when an Output element is present.
        Receipt tl = new Receipt();
        for (int i = 0, l = nl.getLength(); i < l; i++) {
            cn = nl.item(i);
            nodeType = cn.getNodeType();

            if (nodeType != Node.ELEMENT_NODE) {
                continue;
            }
            nodeName = cn.getNodeName();
            if (nodeName.equals("TextLine")) {
                // The attributes are read in the loop above, before the children, so the
                // CashierDisplay check sees this element's target whatever order the attributes
                // have.
                parseTextLine(tl, cn, deviceRequest.outDeviceTarget != DeviceTarget.CashierDisplay);
            } else if (nodeName.equals("E-Journal")) {
                try {
                    // Kept as the serialized element itself, not its text; a second E-Journal
                    // element replaces the first.
                    deviceRequest.eJournaalRecord = nodeToString(cn);
                } catch (TransformerException e) {
                    // A serialization failure escapes parse as an unchecked exception.
                    throw new RuntimeException("Fout bij verwerking E-Journal", e);
                }
            }
        }
        deviceRequest.textLines = tl;
    }

    /**
     * Only the presence of Height and Width counts, not their value. For example, Height="1" still
     * gives double height, and Width gives double width.
     */
    private static void parseTextLine(Receipt tl, Node cn, boolean parseAttribs) {
        boolean asDoubleHeight = false;
        boolean asDoubleWidth = false;
        if (parseAttribs) {
            NamedNodeMap ttAttr = cn.getAttributes();
            for (int j = 0, m = ttAttr.getLength(); j < m; j++) {
                String attName = ttAttr.item(j).getNodeName();
                if (attName.equals("Height")) {
                    asDoubleHeight = true;
                } else if (attName.equals("Width")) {
                    asDoubleWidth = true;
                }
            }
        }
        // Adds the text with its flags, e.g. <TextLine Width="2">Totaal</TextLine> sent to the
        // printer gives add("Totaal", true, false).
        tl.add(cn.getTextContent(), asDoubleWidth, asDoubleHeight);
    }

    private static String nodeToString(Node node) throws TransformerException {
        StringWriter sw = new StringWriter();
        // A default transformer copies the node unchanged; a new factory is created on each call.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // Without the declaration, the stored record starts directly at the E-Journal element.
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(node), new StreamResult(sw));
        return sw.toString();
    }
}
