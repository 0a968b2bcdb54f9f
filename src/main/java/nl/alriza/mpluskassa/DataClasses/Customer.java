/*
 * Serializable customer record holding an id, name, iCustomerPNT value, address, postal code,
 * place and telephone number, each with a plain getter and setter. There is no constructor, so a
 * new object has id and iCustomerPNT 0 and every string null until it is set.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class Customer implements Serializable
{
    private static final long serialVersionUID = 0L;
    private int iID;
    private String strName;
    private int iCustomerPNT;
    private String strAddress;
    private String strPostalCode;
    private String strPlace;
    private String strTelephoneNr;
    public int getiCustomerPNT()
    {
        return iCustomerPNT;
    }
    /**
     * Like every setter here, it stores the value exactly as given, without validation.
     */
    public void setiCustomerPNT(int iCustomerPNT)
    {
        this.iCustomerPNT = iCustomerPNT;
    }
    public String getStrAddress()
    {
        return strAddress;
    }
    public void setStrAddress(String strAddress)
    {
        this.strAddress = strAddress;
    }
    public String getStrPostalCode()
    {
        return strPostalCode;
    }
    public void setStrPostalCode(String strPostalCode)
    {
        this.strPostalCode = strPostalCode;
    }
    public String getStrPlace()
    {
        return strPlace;
    }
    public void setStrPlace(String strPlace)
    {
        this.strPlace = strPlace;
    }
    public String getStrTelephoneNr()
    {
        return strTelephoneNr;
    }
    public void setStrTelephoneNr(String strTelephoneNr)
    {
        this.strTelephoneNr = strTelephoneNr;
    }

    public String getStrName()
    {
        return strName;
    }

    public void setStrName(String strName)
    {
        this.strName = strName;
    }

    public int getiID()
    {
        return iID;
    }

    public void setiID(int iID)
    {
        this.iID = iID;
    }

}
