/*
 * Serializable holder for a customer's name, address, postal code, place, telephone number, an ID
 * and iCustomerPNT, exposed through plain getters and setters. There is no explicit constructor,
 * so a new instance has 0 for both int fields and null for every string until set. Setters store
 * values without checks.
 */
package com.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class Customer implements Serializable {
    private static final long serialVersionUID = 0;

    /**
     * Distinct from iID; both are plain ints and nothing here relates them.
     */
    private int iCustomerPNT;
    private String strAddress;
    private String strPostalCode;
    private String strPlace;
    private String strTelephoneNr;
    private String strName;
    private int iID;

    public int getiCustomerPNT() {
        return iCustomerPNT;
    }

    public void setiCustomerPNT(int iCustomerPNT) {
        this.iCustomerPNT = iCustomerPNT;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public void setStrAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    public String getStrPostalCode() {
        return strPostalCode;
    }

    public void setStrPostalCode(String strPostalCode) {
        this.strPostalCode = strPostalCode;
    }

    public String getStrPlace() {
        return strPlace;
    }

    public void setStrPlace(String strPlace) {
        this.strPlace = strPlace;
    }

    public String getStrTelephoneNr() {
        return strTelephoneNr;
    }

    public void setStrTelephoneNr(String strTelephoneNr) {
        this.strTelephoneNr = strTelephoneNr;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public int getiID() {
        return iID;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }
}
