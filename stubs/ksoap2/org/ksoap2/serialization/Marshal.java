// Stand-in for ksoap2-android's Marshal: converts a mapped Java type to and from element text.
package org.ksoap2.serialization;

public interface Marshal {
    Object readInstance(String text);

    String writeInstance(Object instance);
}
