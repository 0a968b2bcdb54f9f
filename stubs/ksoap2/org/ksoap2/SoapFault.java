// Stand-in for ksoap2-android's SoapFault: a SOAP 1.1 Fault from the reply, message = faultstring.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultcode;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
    }
}
