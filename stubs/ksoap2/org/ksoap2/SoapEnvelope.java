// Stand-in for ksoap2-android's SoapEnvelope: the SOAP 1.1 constants and the parsed reply body.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** First child of the reply's Body: a SoapFault, or the parsed object; null for an empty Body. */
    public Object bodyIn;

    /** The request as a complete envelope document in UTF-8. */
    public abstract byte[] createRequestData();

    /** Reads a reply envelope and sets bodyIn. */
    public abstract void parseResponse(InputStream in) throws IOException, XmlPullParserException;
}
