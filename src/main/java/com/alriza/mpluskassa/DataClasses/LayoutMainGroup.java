/*
 * Describes one main-group button of the layout: its label, grid position, colors and an ordered
 * list of sub-groups that hold store buttons. Most methods take a sub-group index, check it
 * against the list and delegate to that LayoutSubGroup, returning -1 or null when the index is out
 * of range. The object travels between Android components as a Parcel, with the sub-group count
 * written before the sub-groups themselves, and can also go through Java serialization. A darker
 * shade of the normal color is kept beside it and recalculated whenever the normal color is set.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Hulpfuncties;

import java.io.Serializable;
import java.util.ArrayList;

public class LayoutMainGroup implements Parcelable, Serializable {
    private static final long      serialVersionUID = 0;

    // Private variables
    private String                  strLabel;
    private int                     iColumn, iRow;
    /**
     * iColorNormalDarker is derived from iColorNormal by setColorNormal and has no setter of its
     * own, so iColorNormal should only be changed through that method.
     */
    private int                     iColorNormal, iColorPressed, iColorDown, iColorNormalDarker;
    // Private list
    private ArrayList<LayoutSubGroup> alLayoutSubGroups;
    /**
     * The index is not checked against the list size; setSelectedSubGroup stores whatever index it
     * is given.
     */
    private int                     iSelectedSubGroup = 0;      // Index of the currently selected subgroup

    // Public functions
    public LayoutMainGroup()                                    {strLabel = ""; iColumn = 0; iRow = 0; setColorNormal(0); iColorPressed = 0; iColorDown = 0; alLayoutSubGroups = new ArrayList<LayoutSubGroup>();}
    /**
     * Reads values in the order writeToParcel writes them. The count read before the loop tells
     * how many sub-groups follow, and the LayoutSubGroup class loader is passed so Android can
     * find that class's CREATOR.
     */
    public LayoutMainGroup(Parcel ParcelIn)
    { strLabel = ParcelIn.readString();
        iColumn = ParcelIn.readInt();
        iRow = ParcelIn.readInt();
        // Goes through setColorNormal so the darker shade is recalculated here instead of being
        // read from the Parcel.
        setColorNormal(ParcelIn.readInt());
        iColorPressed = ParcelIn.readInt();
        iColorDown = ParcelIn.readInt();
        int iSubGroupTotal = ParcelIn.readInt();
        alLayoutSubGroups = new ArrayList<LayoutSubGroup>();
        for (int iCount = 0; iCount < iSubGroupTotal; iCount++)
        { LayoutSubGroup ThisSubGroup = ParcelIn.readParcelable(LayoutSubGroup.class.getClassLoader());
            alLayoutSubGroups.add(ThisSubGroup);}
    }

    public LayoutMainGroup(String strMyLabel, int iMyColumn, int iMyRow, int iMyColorNormal, int iMyColorPressed, int iMyColorDown)
    { strLabel = strMyLabel;
        iColumn = iMyColumn;
        iRow = iMyRow;
        setColorNormal(iMyColorNormal);
        iColorPressed = iMyColorPressed;
        iColorDown = iMyColorDown;
        alLayoutSubGroups = new ArrayList<LayoutSubGroup>();}

    // Parcelable functions
    public int describeContents() {return 0;}
    public void writeToParcel(Parcel ParcelOut, int iFlags)
    { if (strLabel == null) strLabel = new String("");
        ParcelOut.writeString(strLabel);
        ParcelOut.writeInt(iColumn);
        ParcelOut.writeInt(iRow);
        ParcelOut.writeInt(iColorNormal);
        ParcelOut.writeInt(iColorPressed);
        ParcelOut.writeInt(iColorDown);
        // The size goes first so the Parcel constructor knows how many sub-groups to read back.
        ParcelOut.writeInt(alLayoutSubGroups.size());
        for (int iCount = 0; iCount < alLayoutSubGroups.size(); iCount++)
            ParcelOut.writeParcelable(alLayoutSubGroups.get(iCount), iFlags);
    }
    /**
     * Android finds this field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    { public LayoutMainGroup createFromParcel(Parcel in) {return new LayoutMainGroup(in);}
        public LayoutMainGroup[] newArray(int size) {return new LayoutMainGroup[size];}};

    // Public functions
    public int          GetMaxButtonRowCount()
    { int iMax = 0;
        for (int iCount = 0; iCount < getSubGroupCount(); iCount++)
        { int iBuf = getSubGroupRowCount(iCount);
            if (iBuf > iMax) iMax = iBuf;}
        return iMax;}
    /**
     * Same scan as GetMaxButtonRowCount, but over column counts.
     */
    public int          GetMaxButtonColumnCount()
    { int iMax = 0;
        for (int iCount = 0; iCount < getSubGroupCount(); iCount++)
        { int iBuf = getSubGroupColumnCount(iCount);
            if (iBuf > iMax) iMax = iBuf;}
        return iMax;}
    /**
     * Returns -1 for an index outside the list, which can never beat the start value of 0 in the
     * maximum scans above.
     */
    public int          getSubGroupColumnCount(int iSubGIndex)      {return (iSubGIndex >= 0 && iSubGIndex < alLayoutSubGroups.size()) ? alLayoutSubGroups.get(iSubGIndex).getColumnCount() : -1;}
    public int          getSubGroupRowCount(int iSubGIndex)         {return (iSubGIndex >= 0 && iSubGIndex < alLayoutSubGroups.size()) ? alLayoutSubGroups.get(iSubGIndex).getRowCount() : -1;}
    public int          getRow()                                    {return iRow;}
    public void         setRow(int iRow)                            {this.iRow = iRow;}
    public int          getColumn()                                 {return iColumn;}
    public void         setColumn(int iColumn)                      {this.iColumn = iColumn;}
    /**
     * Hands back a new String, so callers never hold the stored label object.
     */
    public String       getLabel()                                  {return new String(""+strLabel);}
    /**
     * A null argument is ignored and the old label stays.
     */
    public void         setLabel(String strLabel)                   {if (strLabel != null) this.strLabel = new String(strLabel);};
    /**
     * The list receives a new LayoutSubGroup built from the argument's column, row, caption and
     * colors, not the argument object itself. The colors are passed in the order normal, down,
     * pressed, and the result is always 0.
     */
    public int          addSubGroup(LayoutSubGroup laSubGroup)
    { alLayoutSubGroups.add(new LayoutSubGroup(laSubGroup.getColumn(), laSubGroup.getRow(), laSubGroup.getCaption(), laSubGroup.getColorNormal(), laSubGroup.getColorDown(), laSubGroup.getColorPressed()));
        return 0;}
    /**
     * Removing an entry shifts later sub-groups down by one. iSelectedSubGroup is not adjusted, so
     * it may then point at a different sub-group.
     */
    public int          removeSubGroup(int iSubGroupIndex)
    {int iResult;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
        { alLayoutSubGroups.remove(iSubGroupIndex);
            iResult = 0;}
        else iResult = -1;
        return iResult;}
    /**
     * Any exception from the sub-group is logged through SettingsDatabase and reported as -1, the
     * same value a bad index gives.
     */
    public int          getStoreButtonCount(int iSGIndex)
    { try{int iResult;
            if (iSGIndex >= 0 && iSGIndex < alLayoutSubGroups.size())
            iResult = alLayoutSubGroups.get(iSGIndex).iGetStoreButtonCount();
            else iResult = -1;
            return iResult;
        }
        catch (Exception e){SettingsDatabase.INSTANCE.logStacktrace(e); return -1;}}
    public LayoutSubGroup getSubGroup(int iSubGroupIndex)           {return (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size()) ? alLayoutSubGroups.get(iSubGroupIndex) : null;}
    /**
     * Searches the list in order for the first sub-group placed at the given column and row.
     * Negative coordinates skip the search and give -1, as does a position that no sub-group
     * occupies.
     */
    public int          getSubGroupIndex(int iColumnIndex,int iRowIndex)
    { int iReturn = -1;
        if(iRowIndex >= 0 && iColumnIndex >= 0)
        { for (int iSubGroupIndex = 0; iSubGroupIndex < alLayoutSubGroups.size(); iSubGroupIndex++)
        { if (alLayoutSubGroups.get(iSubGroupIndex).getColumn() == iColumnIndex && alLayoutSubGroups.get(iSubGroupIndex).getRow() == iRowIndex)
        { iReturn = iSubGroupIndex;
            break;}}}
        return iReturn;}
    /**
     * Looks up by grid position instead of list index; getSubGroup, in lowercase, takes a list
     * index.
     */
    public LayoutSubGroup GetSubGroup(int iColumnIndex, int iRowIndex)
    {LayoutSubGroup lResult = null;
        int iSubGroupIndex = getSubGroupIndex(iColumnIndex,iRowIndex);
        if (iSubGroupIndex != -1) lResult = alLayoutSubGroups.get(iSubGroupIndex);
        return lResult;}
    /**
     * Returns -1 when the list is null, so the loops in the maximum scans then do not run.
     */
    public int          getSubGroupCount()                          {return (alLayoutSubGroups == null) ? -1 : alLayoutSubGroups.size();}
    public String       GetSubGroupCaption(int iSubGroupIndex)      {return (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size()) ? alLayoutSubGroups.get(iSubGroupIndex).getCaption() : null;}
    public int          SetSubGroupCaption(int iSubGroupIndex, String strSubGroupCaption)
    {int iResult;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
        { iResult = 0;}
        else iResult = -1;
        return iResult;}
    /**
     * Returns 0 after setting the color for a valid index and -1 otherwise; the Pressed and Down
     * setters below follow the same pattern.
     */
    public int          SetSubGColorNormal(int iSubGroupIndex, int iColor)
    {int iResult;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
        { alLayoutSubGroups.get(iSubGroupIndex).setColorNormal(iColor);
            iResult = 0;}
        else iResult = -1;
        return iResult;}
    public int          SetSubGColorPressed(int iSubGroupIndex, int iColor)
    {int iResult;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
        { alLayoutSubGroups.get(iSubGroupIndex).setColorPressed(iColor);
            iResult = 0;}
        else iResult = -1;
        return iResult;}
    public int          SetSubGColorDown(int iSubGroupIndex, int iColor)
    {int iResult;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
        { alLayoutSubGroups.get(iSubGroupIndex).setColorDown(iColor);
            iResult = 0;}
        else iResult = -1;
        return iResult;}
    public int          GetSubGColorNormal(int iSubGroupIndex)      {return (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size()) ? alLayoutSubGroups.get(iSubGroupIndex).getColorNormal() : -1;}
    public int          GetSubGColorPressed(int iSubGroupIndex)     {return (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size()) ? alLayoutSubGroups.get(iSubGroupIndex).getColorPressed() : -1;}
    public int          GetSubGColorDown(int iSubGroupIndex)        {return (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size()) ? alLayoutSubGroups.get(iSubGroupIndex).getColorDown() : -1;}
    /**
     * Finds the button by its index within the sub-group, while the overload below finds it by
     * column and row. Both return null for a bad sub-group index.
     */
    public StoreButton  GetButton(int iSubGroupIndex, int iButtonIndex)
    {StoreButton sbResult = null;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
            sbResult = alLayoutSubGroups.get(iSubGroupIndex).GetButton(iButtonIndex);
        return sbResult;}
    public StoreButton  GetButton(int iSubGroupIndex, int iColumnIndex, int iRowIndex)
    {StoreButton sbResult = null;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
            sbResult = alLayoutSubGroups.get(iSubGroupIndex).getButton(iColumnIndex,iRowIndex);
        return sbResult;}
    /**
     * Passes on the sub-group's own result, or -1 if the sub-group index is out of range.
     */
    public int          AddStoreButton(int iSubGroupIndex, StoreButton ThisButton)
    {int iResult = -1;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
            iResult = alLayoutSubGroups.get(iSubGroupIndex).addStoreButton(ThisButton);
        return iResult;}
    /**
     * These store-button accessors take the button index first and the sub-group index second, the
     * reverse of GetButton. Swapping the two arguments reads another button or returns -1 without
     * any error.
     */
    public int          getStoreButtonDown(int iButtonIndex, int iSubGroupIndex)
    {int iResult = -1;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size()) iResult = alLayoutSubGroups.get(iSubGroupIndex).getStoreButtonDown(iButtonIndex);
        return iResult;}
    /**
     * A result of 0 only confirms the sub-group index; the button index is passed to the sub-group
     * without being checked here.
     */
    public int          setStoreButtonDown(int iButtonIndex, int iSubGroupIndex, int iDown)
    {int iResult;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
        {alLayoutSubGroups.get(iSubGroupIndex).setStoreButtonDown(iButtonIndex, iDown);
            iResult = 0;}
        else iResult = -1;
        return iResult;}
    public int          getStoreButtonPressed(int iButtonIndex, int iSubGroupIndex)
    {int iResult = -1;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size()) iResult = alLayoutSubGroups.get(iSubGroupIndex).getStoreButtonPressed(iButtonIndex);
        return iResult;}
    public int          setStoreButtonPressed(int iButtonIndex, int iSubGroupIndex, int iPressed)
    {int iResult;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
        { alLayoutSubGroups.get(iSubGroupIndex).setStoreButtonPressed(iButtonIndex, iPressed);
            iResult = 0;}
        else iResult = -1;
        return iResult;}
    public int          getStoreButtonNormal(int iButtonIndex, int iSubGroupIndex)
    {int iResult = -1;
        if(alLayoutSubGroups!=null)
        { if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size()) iResult = alLayoutSubGroups.get(iSubGroupIndex).getStoreButtonNormal(iButtonIndex);}
        return iResult;}
    public int          setStoreButtonNormal(int iButtonIndex, int iSubGroupIndex, int iNormal)
    {int iResult;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
        { alLayoutSubGroups.get(iSubGroupIndex).setStoreButtonNormal(iButtonIndex, iNormal);
            iResult = 0;}
        else iResult = -1;
        return iResult;}
    public int          getStoreButtonRow(int iButtonIndex, int iSubGroupIndex)
    {int iResult = -1;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size()) iResult = alLayoutSubGroups.get(iSubGroupIndex).getStoreButtonRow(iButtonIndex);
        return iResult;}
    public int          setStoreButtonRow(int iButtonIndex, int iSubGroupIndex, int iRow)
    {int iResult;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
        { alLayoutSubGroups.get(iSubGroupIndex).setStoreButtonRow(iButtonIndex, iRow);
            iResult = 0;}
        else iResult = -1;
        return iResult;}
    public int          getStoreButtonColumn(int iButtonIndex, int iSubGroupIndex)
    {int iResult = -1;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size()) iResult = alLayoutSubGroups.get(iSubGroupIndex).getStoreButtonColumn(iButtonIndex);
        return iResult;}
    public int          setStoreButtonColumn(int iButtonIndex, int iSubGroupIndex, int iColumn)
    {int iResult;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size())
        { alLayoutSubGroups.get(iSubGroupIndex).setStoreButtonColumn(iButtonIndex, iColumn);
            iResult = 0;}
        else iResult = -1;
        return iResult;}
    /**
     * Returns a long, which is -1 when the sub-group index is out of range.
     */
    public long         getStoreButtonArtNr(int iButtonIndex, int iSubGroupIndex)
    {long lResult = -1;
        if (iSubGroupIndex >= 0 && iSubGroupIndex < alLayoutSubGroups.size()) lResult = alLayoutSubGroups.get(iSubGroupIndex).getStoreButtonArtNr(iButtonIndex);
        return lResult;}



    public int getColorDown() {return this.iColorDown;}
    public void setColorDown(int color) {this.iColorDown = color;}
    public int getColorPressed() {return this.iColorPressed;}
    public void setColorPressed(int color) {this.iColorPressed = color;}
    public int getColorNormal() { return this.iColorNormal; }
    public int getColorNormalDarker() { return this.iColorNormalDarker; }
    /**
     * Every constructor sets the normal color through this method, so the darker shade is derived
     * from the same value.
     */
    public void setColorNormal(int color) {
        iColorNormal = color;
        iColorNormalDarker = Hulpfuncties.getDarkerColor(iColorNormal); }
    /**
     * Returns the stored index as it is; it can be out of range after setSelectedSubGroup or
     * removeSubGroup.
     */
    public int getSelectedSubGroup() { return iSelectedSubGroup; }
    public void setSelectedSubGroup(int iSubGroupIndex) { iSelectedSubGroup = iSubGroupIndex; }
}
