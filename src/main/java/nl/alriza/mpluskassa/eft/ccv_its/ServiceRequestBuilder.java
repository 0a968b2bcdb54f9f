/*
 * Builds the Flexo OnlineAgent ServiceRequest that tells the terminal to show two lines and beep
 * after a UID payment attempt. buildFlexoServiceRequest writes the document in fixed order: root
 * with attributes, POSdata with a timestamp, then the Flexo element with its three Param children.
 * The helpers each write one element and rely on being called in that order on the same
 * serializer.
 */
package nl.alriza.mpluskassa.eft.ccv_its;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlSerializer;

public class ServiceRequestBuilder {
    private static final String NS = "";
    private static final String ENCODING = "UTF-8";

    private String workstationId;

    /**
     * Local time without a zone, e.g. 2000-01-31T14:05:09; the formatter instance is shared by
     * every call on this builder.
     */
    private SimpleDateFormat tsFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    ServiceRequestBuilder(String workstationId) {
        this.workstationId = workstationId;
    }

    /**
     * Every IOException, including one from closing the stream, is rethrown as a RuntimeException,
     * so callers never see the declared IOException.
     */
    public byte[] buildFlexoServiceRequest(String requestId, FlexoDisplayAndBeep displayAndBeep) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                serializer.setOutput(os, ENCODING);
                serializer.startDocument(ENCODING, null);
                startServiceRequest(serializer, requestId);
                writePOSdata(serializer);
                writeFlexo(serializer, displayAndBeep);
                serializer.endTag(NS, "ServiceRequest");
                serializer.endDocument();
                serializer.flush();

                return os.toByteArray();
            } finally {
                os.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("CardServiceRequestBuilder.buildPaymentRequest failed", e);
        }
    }

    /**
     * Always writes the script parameters in the order line1, line2, beep.
     */
    private void writeFlexo(XmlSerializer serializer, FlexoDisplayAndBeep displayAndBeep) throws IOException {
        serializer.startTag(NS, "Flexo");
        serializer.attribute(NS, "ServiceName", "Mifare");
        serializer.attribute(NS, "ScriptName", "DISPLAY_AND_BEEP");

        writeFlexoParam(serializer, "line1", displayAndBeep.line1);
        writeFlexoParam(serializer, "line2", displayAndBeep.line2);
        writeFlexoParam(serializer, "beep", displayAndBeep.beep);

        serializer.endTag(NS, "Flexo");
    }

    private void writeFlexoParam(XmlSerializer serializer, String name, String value) throws IOException {
        serializer.startTag(NS, "Param");
        serializer.attribute(NS, "Name", name);
        serializer.text(value);
        serializer.endTag(NS, "Param");
    }

    private void writePOSdata(XmlSerializer serializer) throws IOException {
        serializer.startTag(NS, "POSdata");
        serializer.attribute(NS, "LanguageCode", "nl");

        serializer.startTag(NS, "POSTimeStamp");
        // Stamped at build time, not when the request is sent.
        serializer.text(tsFormatter.format(Calendar.getInstance().getTime()));
        serializer.endTag(NS, "POSTimeStamp");
        serializer.endTag(NS, "POSdata");
    }

    private void startServiceRequest(XmlSerializer serializer, String requestId) throws IOException {
        serializer.startTag(NS, "ServiceRequest");
        serializer.attribute(NS, "WorkstationID", workstationId);
        // The suffix keeps this id apart from the card request's own, e.g. "42" becomes "42f".
        serializer.attribute(NS, "RequestID", requestId + "f");
        serializer.attribute(NS, "ApplicationID", "Flexo");
        serializer.attribute(NS, "RequestType", "OnlineAgent");
        serializer.attribute(NS, "xmlns", ItsOpiUtil.XMLNS);
    }

}
