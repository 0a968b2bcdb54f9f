// Stand-in for ksoap2-android's KeepAliveHttpTransportSE: POSTs the envelope over HttpURLConnection
// (connections are kept alive by the JDK) and parses the reply into the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class KeepAliveHttpTransportSE extends Transport {
    private final String url;
    private final int timeout;

    /** timeout in milliseconds, for connecting and for reading. */
    public KeepAliveHttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** A reply is parsed on HTTP 200/202 or when its Content-Type contains "xml" (a SOAP fault
     *  comes with 500); any other status throws an IOException. */
    @Override
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequestData();
        // For an https URL this is an HttpsURLConnection with the process-wide default
        // SSL socket factory and hostname verifier.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }

        int status = connection.getResponseCode();
        String contentType = connection.getContentType();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null || (status != 200 && status != 202 && (contentType == null || !contentType.contains("xml")))) {
            if (in != null)
                in.close();
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        try {
            envelope.parseResponse(in);
        } finally {
            in.close();
        }
    }
}
