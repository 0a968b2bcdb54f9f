/*
 * Wraps a LineTypes value and converts it to and from a string form such as "LINE-TYPE-COMPONENT".
 * Any string that is not one of the two known forms maps to LINE_TYPE_NONE. toString returns the
 * string form, so passing it back to the String constructor gives the same type.
 */
package com.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class LineType implements Serializable {
    private static final long serialVersionUID = 0L;

    private LineTypes lineType;

    public LineType(LineTypes lineType) {
        this.lineType = lineType;
    }

    /**
     * strLineType must be non-null, because FromString calls compareTo on it.
     */
    public LineType(String strLineType) {
        lineType = FromString(strLineType);
    }

    public enum LineTypes {
        LINE_TYPE_NONE,
        LINE_TYPE_COMPONENT,
        LINE_TYPE_PREPARATION
    }

    public String ToString(LineTypes lineTypes) {
        switch (lineTypes) {
            case LINE_TYPE_COMPONENT:
                return "LINE-TYPE-COMPONENT";
            case LINE_TYPE_PREPARATION:
                return "LINE-TYPE-PREPARATION";
            case LINE_TYPE_NONE:
            default:
                return "LINE-TYPE-NONE";
        }
    }

    /**
     * Matching is exact and case-sensitive, so "line-type-component" maps to LINE_TYPE_NONE.
     */
    public LineTypes FromString(String strLineType) {
        if (strLineType.compareTo("LINE-TYPE-COMPONENT") == 0) {
            return LineTypes.LINE_TYPE_COMPONENT;
        } else if (strLineType.compareTo("LINE-TYPE-PREPARATION") == 0) {
            return LineTypes.LINE_TYPE_PREPARATION;
        } else {
            return LineTypes.LINE_TYPE_NONE;
        }
    }

    public LineTypes GetLineType() {
        return lineType;
    }

    @Override
    public String toString() {
        return ToString(lineType);
    }
}
