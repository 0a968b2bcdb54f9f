/*
 * Serializable holder for one activity name; its setter ignores null, so a previously stored name
 * survives a null call.
 */
package com.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class Activity implements Serializable {
    private static final long serialVersionUID = 0;

    String strActivityName;

    public void setstrActivityName(String strInput) {
        if (strInput != null) {
            strActivityName = new String(strInput);
        }
    }

    public String getstrActivityName() {
        return strActivityName;
    }
}
