// Stand-in for ksoap2-android's Transport: sends an envelope and fills in its reply.
package org.ksoap2.transport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Transport {
    /** Set by the caller; this stand-in keeps no request/response dumps. */
    public boolean debug;

    public abstract void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException;
}
