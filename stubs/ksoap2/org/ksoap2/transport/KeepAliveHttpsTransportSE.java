// Stand-in for ksoap2-android's KeepAliveHttpsTransportSE: the HTTP transport on https://host:port + file.
package org.ksoap2.transport;

public class KeepAliveHttpsTransportSE extends KeepAliveHttpTransportSE {
    /** file is the path and query, starting with "/"; timeout in milliseconds. */
    public KeepAliveHttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }
}
