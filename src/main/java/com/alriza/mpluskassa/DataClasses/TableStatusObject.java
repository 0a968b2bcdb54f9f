/*
 * Serializable holder for a table's number, description and one-character status, set and read
 * through plain accessors with no checks or defaults beyond Java's.
 */
package com.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class TableStatusObject implements Serializable {
    private static final long serialVersionUID = 1;
    private int iTableNr;
    private String strDescription;
    private char cStatus;

    public char getStatus() {
        return cStatus;
    }

    public void setStatus(char cStatus) {
        this.cStatus = cStatus;
    }

    public String getDescription() {
        return strDescription;
    }

    public void setDescription(String strDescription) {
        this.strDescription = strDescription;
    }

    public int getTableNr() {
        return iTableNr;
    }

    public void setTableNr(int iTableNr) {
        this.iTableNr = iTableNr;
    }

}
