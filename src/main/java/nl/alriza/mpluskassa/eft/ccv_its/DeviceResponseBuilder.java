/*
 * Builds the XML DeviceResponse that answers a terminal's DeviceRequest and returns it as UTF-8
 * bytes. buildDeviceResponse opens the document and root element through buildStartTag, writes an
 * Output element, adds an Input element only for Input-type requests, and closes everything
 * through endResponse. The two helpers must be called in that order around the child elements,
 * because buildStartTag leaves the DeviceResponse element open.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

class DeviceResponseBuilder {
    private static final String NS = "";
    private static final String ENCODING = "UTF-8";
    private static final String TAG_OUTPUT = "Output";
    private static final String TAG_INPUT = "Input";
    private static final String TAG_INPUTVALUE = "InputValue";
    private static final String TAG_INBOOLEAN = "InBoolean";
    private String workstationId;

    public DeviceResponseBuilder(String workstationId) {
        this.workstationId = workstationId;
    }

    /**
     * Writes the XML declaration and the open root with all its attributes; XmlSerializer only
     * accepts attributes right after startTag, so this must run before any child element is
     * written.
     */
    private void buildStartTag(XmlSerializer serializer, String requestId, String requestType, String overallResult) throws IOException {
        serializer.startDocument(ENCODING, null);
        serializer.startTag(NS, "DeviceResponse");
        serializer.attribute(NS, "xmlns", ItsOpiUtil.XMLNS);
        serializer.attribute(NS, "WorkstationID", workstationId);
        serializer.attribute(NS, "RequestID", requestId);
        serializer.attribute(NS, "RequestType", requestType);
        serializer.attribute(NS, "OverallResult", overallResult);
    }

    /**
     * Closes the root and flushes, so the ByteArrayOutputStream holds the complete document before
     * toByteArray is called.
     */
    private void endResponse(XmlSerializer serializer) throws IOException {
        serializer.endTag(NS, "DeviceResponse");
        serializer.endDocument();
        serializer.flush();
    }

    public byte[] buildDeviceResponse(DeviceRequest req, String overallResult, String outResult, Boolean inputValue) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(bas, ENCODING);
            buildStartTag(serializer, req.requestID, req.requestType.toString(), overallResult);
            serializer.startTag(NS, TAG_OUTPUT);
            serializer.attribute(NS, "OutDeviceTarget", req.outDeviceTarget.toString());
            serializer.attribute(NS, "OutResult", outResult);
            serializer.endTag(NS, TAG_OUTPUT);

            // Only Input-type requests get the Input block, whose InResult carries the same value
            // passed as outResult.
            if (req.requestType == DeviceRequestType.Input) {
                String inputValueStr = "false";
                serializer.startTag(NS, TAG_INPUT);
                serializer.attribute(NS, "InDeviceTarget", req.inDeviceTarget);
                serializer.attribute(NS, "InResult", outResult);

                // A null inputValue is written as "false", as is Boolean.FALSE; only Boolean.TRUE
                // gives "true".
                if (inputValue != null && inputValue)
                    inputValueStr = "true";

                serializer.startTag(NS, TAG_INPUTVALUE);
                serializer.startTag(NS, TAG_INBOOLEAN);
                serializer.text(inputValueStr);
                serializer.endTag(NS, TAG_INBOOLEAN);
                serializer.endTag(NS, TAG_INPUTVALUE);
                serializer.endTag(NS, TAG_INPUT);
            }

            endResponse(serializer);
        } catch (IOException e) {
            throw new RuntimeException("DeviceResponseBuilder.buildDeviceOutputResponse failed", e);
        }
        return bas.toByteArray();
    }
}
