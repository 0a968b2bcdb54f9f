/*
 * Holds one employee's number, names and permission flags for the till, and moves them between
 * Android components as a Parcel. The Parcel constructor reads fields in the same order
 * writeToParcel writes them: name, login name, number, then six permission flags as ints. CREATOR
 * lets Android rebuild instances from that stream, and getName picks which stored value to show as
 * the name.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Employee implements Parcelable, Serializable {
    private static final long   serialVersionUID = 0;

    // Private variables
    private long                lEmployeeNumber;
    private String              strEmployeeName;
    private String              strEmployeeLoginName;
    private boolean             bAllowedToAdjustPrices;         // Is employee allowed to adjust prices
    /**
     * Unlike the price-adjustment flag, these five permissions default to true. They keep that
     * default only when the Parcel constructor receives null, because every other path assigns
     * them.
     */
    private boolean             bAllowedToEnterNegativeOrderCounts = true;
    private boolean             bAllowTableRetour = true;
    private boolean             bAllowNextCourse = true;
    private boolean             bAllowSplit = true;
    private boolean             bAllowPay = true;
    private boolean             bIsMplusQ = false;

    // Public functions
    public Employee(long lThisEmployeeNr, String strThisEmployeeName, String strThisEmployeeLoginName, boolean bAllowNegativeOrdering, boolean bAllowTableRetour, boolean bAllowNextCourse, boolean bAllowSplit, boolean bAllowPay, boolean bIsMplusQ) {
        setEmployeeNumber(lThisEmployeeNr);
        strEmployeeName = strThisEmployeeName;
        strEmployeeLoginName = strThisEmployeeLoginName;
        // Price adjustment is never granted through this constructor; it has to be switched on
        // afterwards with setAllowedToAdjustPrices.
        bAllowedToAdjustPrices = false;
        this.bAllowedToEnterNegativeOrderCounts = bAllowNegativeOrdering;
        this.bAllowTableRetour = bAllowTableRetour;
        this.bAllowNextCourse = bAllowNextCourse;
        this.bAllowSplit = bAllowSplit;
        this.bAllowPay = bAllowPay;
        this.bIsMplusQ = bIsMplusQ;
    }

    public Employee(Parcel ParcelIn) {
        if (ParcelIn != null) {
            strEmployeeName = ParcelIn.readString();
            strEmployeeLoginName = ParcelIn.readString();
            lEmployeeNumber = ParcelIn.readLong();

            // Any non-zero int counts as true, which matches the 1 that writeToParcel writes for a
            // set flag.
            if (ParcelIn.readInt() == 0) bAllowedToAdjustPrices = false;
            else bAllowedToAdjustPrices = true;

            if (ParcelIn.readInt() == 0) bAllowedToEnterNegativeOrderCounts = false;
            else bAllowedToEnterNegativeOrderCounts = true;

            if (ParcelIn.readInt() == 0) bAllowTableRetour = false;
            else bAllowTableRetour = true;

            if (ParcelIn.readInt() == 0) bAllowNextCourse = false;
            else bAllowNextCourse = true;

            if (ParcelIn.readInt() == 0) bAllowSplit = false;
            else bAllowSplit = true;

            if (ParcelIn.readInt() == 0) bAllowPay = false;
            else bAllowPay = true;
        }
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel ParcelOut, int iFlags) {
        ParcelOut.writeString(strEmployeeName);
        ParcelOut.writeString(strEmployeeLoginName);
        ParcelOut.writeLong(lEmployeeNumber);

        // Booleans are written as the ints 1 or 0. Their order here must match the reads in the
        // Parcel constructor, or flags would be swapped on the receiving side.
        if (bAllowedToAdjustPrices) ParcelOut.writeInt(1);
        else ParcelOut.writeInt(0);

        if (bAllowedToEnterNegativeOrderCounts) ParcelOut.writeInt(1);
        else ParcelOut.writeInt(0);

        if (bAllowTableRetour) ParcelOut.writeInt(1);
        else ParcelOut.writeInt(0);

        if (bAllowNextCourse) ParcelOut.writeInt(1);
        else ParcelOut.writeInt(0);

        if (bAllowSplit) ParcelOut.writeInt(1);
        else ParcelOut.writeInt(0);

        if (bAllowPay) ParcelOut.writeInt(1);
        else ParcelOut.writeInt(0);
    }

    /**
     * Android looks up this field by name to rebuild an Employee from a Parcel and to create
     * arrays of them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Employee createFromParcel(Parcel in) {
            return new Employee(in);
        }

        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };

    /**
     * Falls back from login name to full name to the number as text, so an employee with both
     * names empty and number 42 shows as "42". Both name fields must be non-null, because equals
     * is called on them.
     */
    public String getName() {
        if (!strEmployeeLoginName.equals("")) return strEmployeeLoginName;
        else if (!strEmployeeName.equals("")) return strEmployeeName;
        else return "" + lEmployeeNumber;
    }

    public long getEmployeeNumber() {
        return lEmployeeNumber;
    }

    public void setEmployeeNumber(long lEmployeeNr) {
        this.lEmployeeNumber = lEmployeeNr;
    }

    public boolean isAllowedToAdjustPrices() {
        return bAllowedToAdjustPrices;
    }

    public void setAllowedToAdjustPrices(boolean bAllowedToAdjustPrices) {
        this.bAllowedToAdjustPrices = bAllowedToAdjustPrices;
    }

    public boolean isAllowedToEnterNegativeOrderCounts() {
        return this.bAllowedToEnterNegativeOrderCounts;
    }

    public void setAllowedToEnterNegativeOrderCounts(boolean bAllowedToEnterNegativeOrderCounts) {
        this.bAllowedToEnterNegativeOrderCounts = bAllowedToEnterNegativeOrderCounts;
    }

    public boolean isAllowedToTableRetour() { return this.bAllowTableRetour; }
    public boolean isAllowedToNextCourse() { return this.bAllowNextCourse; }
    public boolean isAllowedToSplit() { return this.bAllowSplit; }
    public boolean isAllowedToPay() { return this.bAllowPay; }
}
