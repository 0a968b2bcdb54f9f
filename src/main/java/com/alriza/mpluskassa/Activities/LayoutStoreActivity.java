/*
 * Holds a till's button layout: an ordered list of main groups, each with sub groups that hold
 * store buttons. It also holds grid sizes for buttons, main groups and sub groups, plus a default
 * main and sub group selection. Callers address groups and buttons by list index or by grid column
 * and row, and nearly every method checks the main group index before passing the call to that
 * LayoutMainGroup. Bad indices give -1 or null rather than an exception. When written to a Parcel,
 * only the main groups travel; the grid sizes and defaults come back at their initial values.
 */
package com.alriza.mpluskassa.Activities;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.alriza.mpluskassa.DataClasses.LayoutMainGroup;
import com.alriza.mpluskassa.DataClasses.LayoutSubGroup;
import com.alriza.mpluskassa.DataClasses.StoreButton;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;

import java.util.ArrayList;

public class LayoutStoreActivity extends Activity implements Parcelable {
    /**
     * Main groups in insertion order; a group's position in this list is the main group index
     * every other method takes.
     */
    private ArrayList<LayoutMainGroup> laLayoutMainGroups;

    /**
     * Configured grid sizes, only read and written through their accessors below; they stay 0
     * until a setter is called.
     */
    private int iButtonColumnCount = 0;
    private int iButtonRowCount = 0;
    private int iMainGroupColumnCount = 0;
    private int iMainGroupRowCount = 0;
    private int iSubGroupColumnCount = 0;
    private int iSubGroupRowCount = 0;

    /**
     * Default selection indices start at -1, the same value the index lookups here return for "not
     * found".
     */
    private int iDefaultMainGroup = -1;
    private int iDefaultSubGroup = -1;

    /**
     * No Activity lifecycle method is overridden here, so instances act as plain data holders
     * built with this constructor or from a Parcel.
     */
    public LayoutStoreActivity() {
        laLayoutMainGroups = new ArrayList<>();
    }

    /**
     * Reads exactly what writeToParcel writes: a count, then that many main groups. When ParcelIn
     * is null the list is left unset, and getMainGroupCount reports -1 for that state.
     */
    public LayoutStoreActivity(Parcel ParcelIn){
        if(ParcelIn != null){
            int iMainGroupTotal = ParcelIn.readInt();
            laLayoutMainGroups = new ArrayList<>();
            for(int iCount = 0; iCount < iMainGroupTotal; iCount++){
                // LayoutMainGroup's class loader is passed so the Parcel can find the concrete
                // class while unmarshalling.
                LayoutMainGroup ThisMainGroup = ParcelIn.readParcelable(LayoutMainGroup.class.getClassLoader());
                laLayoutMainGroups.add(ThisMainGroup);
            }
        }
    }

    /**
     * Only the group list is emptied; grid sizes and default selections keep their values.
     */
    public void Clear(){
        laLayoutMainGroups.clear();
    }

    public int describeContents(){
        return 0;
    }

    /**
     * Write order must match the Parcel constructor, count first and then each group. The
     * grid-size and default fields are not written.
     */
    public void writeToParcel(Parcel ParcelOut, int iFlags){
        ParcelOut.writeInt(laLayoutMainGroups.size());
        for(int iCount = 0; iCount < laLayoutMainGroups.size(); iCount++){
            ParcelOut.writeParcelable(laLayoutMainGroups.get(iCount), iFlags);
        }
    }

    /**
     * The new group is appended, so its index equals the group count before the call. The result
     * is always 0 and does not check for a group already at the same column and row.
     */
    public int addMainGroup(String strMyLabel, int iMyColumn, int iMyRow, int iMyColorNormal, int iMyColorPressed,
                            int iMyColorDown){
        laLayoutMainGroups.add(new LayoutMainGroup(strMyLabel,
                iMyColumn,
                iMyRow,
                iMyColorNormal,
                iMyColorPressed,
                iMyColorDown));
        return 0;
    }

    /**
     * Later groups shift down one index after removal. iDefaultMainGroup is not adjusted here.
     */
    public int removeMainGroup(int iMainGroupIndex){
        if(iMainGroupIndex >= 0 &&
           iMainGroupIndex < laLayoutMainGroups.size()) {
            laLayoutMainGroups.remove(iMainGroupIndex);
            return 0;
        }
        return -1;
    }

    /**
     * Linear scan in list order, so if two groups share a cell the first one wins and the later
     * one cannot be reached by position.
     */
    public int getMainGroupIndex(int iColumnIndex, int iRowIndex){
        for(int iMainGroupIndex = 0; iMainGroupIndex < laLayoutMainGroups.size(); iMainGroupIndex++){
            if(laLayoutMainGroups.get(iMainGroupIndex).getColumn() == iColumnIndex &&
                    laLayoutMainGroups.get(iMainGroupIndex).getRow() == iRowIndex){
                return iMainGroupIndex;
            }
        }
        return -1;
    }

    /**
     * Lookup by grid cell; returns null when no group sits at that column and row.
     */
    public LayoutMainGroup getMainGroup(int iColumnIndex, int iRowIndex){
        int iMainGroupIndex = getMainGroupIndex(iColumnIndex, iRowIndex);
        if(iMainGroupIndex != -1){
            return laLayoutMainGroups.get(iMainGroupIndex);
        }
        return null;
    }

    /**
     * Lookup by list index. Because it takes a long, an int argument without a second value also
     * resolves to this overload.
     */
    public LayoutMainGroup getMainGroup(long lMainGroupIndex){
        if(lMainGroupIndex >= 0 &&
                lMainGroupIndex < laLayoutMainGroups.size()){
            return laLayoutMainGroups.get((int )lMainGroupIndex);
        }
        return null;
    }


    /**
     * Passes the sub group and button index on to the main group, which resolves them; null only
     * covers a bad main group index here.
     */
    public StoreButton getButton(int iMainGroupIndex, int iSubGroupIndex, int iButtonIndex) {
        if (iMainGroupIndex >= 0) {
            if (iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).GetButton(iSubGroupIndex, iButtonIndex);
            }
        }
        return null;
    }

    /**
     * Same as above, but the button is located by its column and row inside the sub group.
     */
    public StoreButton getButton(int iMainGroupIndex, int iSubGroupIndex, int iColumnIndex, int iRowIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()){
                return laLayoutMainGroups.get(iMainGroupIndex).GetButton(iSubGroupIndex, iColumnIndex, iRowIndex);
            }
        }
        return null;
    }

    /**
     * Returns the main group's count for the sub group, or -1 for a bad main group index. Any
     * exception from the lookup is logged through SettingsDatabase.INSTANCE.logStacktrace and also
     * yields -1.
     */
    public int getStoreButtonCount(int iMGIndex, int iSGIndex) {
        try {
            if (iMGIndex >= 0) {
                if (iMGIndex < laLayoutMainGroups.size()) {
                    return laLayoutMainGroups.get(iMGIndex).getStoreButtonCount(iSGIndex);

                }
            }
            return -1;
        }catch(Exception E){
            SettingsDatabase.INSTANCE.logStacktrace(E);
            try{
                return -1;
            }catch(Exception E2){
                SettingsDatabase.INSTANCE.logStacktrace(E2);

            }
        }
        return -1;
    }

    /**
     * Largest per-group button row count across all main groups; 0 when there are no groups.
     */
    public int getMaxButtonRowCount() {
        int iMax = 0;
        for (int iCount = 0; iCount < laLayoutMainGroups.size(); iCount++) {
            int iBuf = laLayoutMainGroups.get(iCount).GetMaxButtonRowCount();
            if (iBuf > iMax) {
                iMax = iBuf;
            }
        }
        return iMax;
    }

    /**
     * Same maximum as above, for button columns.
     */
    public int getMaxButtonColumnCount() {
        int iMax = 0;
        for (int iCount = 0; iCount < laLayoutMainGroups.size(); iCount++) {
            int iBuf = laLayoutMainGroups.get(iCount).GetMaxButtonColumnCount();
            if (iBuf > iMax) {
                iMax = iBuf;
            }
        }
        return iMax;
    }

    /**
     * Unlike getLayoutMainGroupsCount, this tolerates an unset list and returns -1.
     */
    public int getMainGroupCount(){
        if(laLayoutMainGroups == null){
            return -1;
        }
        return laLayoutMainGroups.size();
    }

    public int getMaxSubGroupCount(){
        int iMaxSubGroupCount = 0;
        // getMainGroup(i) picks the long overload by widening; i stays within the count, so the
        // group is never null.
        for(int i = 0; i < getMainGroupCount(); i++){
            LayoutMainGroup laMainGroup = getMainGroup(i);
            if(laMainGroup.getSubGroupCount() > iMaxSubGroupCount){
                iMaxSubGroupCount = laMainGroup.getSubGroupCount();
            }
        }
        return iMaxSubGroupCount;
    }
    /**
     * The main group accessors and setters below share one pattern: they act only for 0 <= index <
     * size, else return null or -1.
     */
    public String getLayoutMainGroupLabel(int iMainGroupIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).getLabel();
            }
        }
        return null;
    }

    public int getLayoutMainGroupColumn(int iMainGroupIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).getColumn();
            }
        }
        return -1;
    }

    public int getLayoutMainGroupRow(int iMainGroupIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).getRow();
            }
        }
        return -1;
    }

    /**
     * Calls size() directly, so the list must be set.
     */
    public int getLayoutMainGroupsCount(){
        return laLayoutMainGroups.size();
    }


    /**
     * Returns 0 once the index is valid; the new column is not checked against other groups, so
     * getMainGroupIndex may then match a different group first.
     */
    public int setLayoutMainGroupColumn(int iMainGroupIndex, int iMyColumn){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                laLayoutMainGroups.get(iMainGroupIndex).setColumn(iMyColumn);
                return 0;
            }
        }
        return -1;
    }


    public int setLayoutMainGroupRow(int iMainGroupIndex, int iMyRow){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                laLayoutMainGroups.get(iMainGroupIndex).setRow(iMyRow);
                return 0;
            }
        }
        return -1;
    }

    public int setLayoutMainGroupLabel(int iMainGroupIndex, String strMyLabel){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                laLayoutMainGroups.get(iMainGroupIndex).setLabel(strMyLabel);
                return 0;
            }
        }
        return -1;
    }


    /**
     * Returns the sub group index for a grid cell within the main group, or -1 for a bad main
     * group index.
     */
    public int getSubGroupIndex(int iMainGroupIndex, int iColumnIndex, int iRowIndex){
        if (iMainGroupIndex >= 0) {
            if (iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).getSubGroupIndex(iColumnIndex, iRowIndex);
            }
        }
        return -1;
    }
    @Deprecated
    public LayoutSubGroup getSubGroup(int iMainGroupIndex, int iColumnIndex, int iRowIndex){
        // getSubGroupIndex has already checked iMainGroupIndex, so a result other than -1 means
        // the get below is in range.
        int iSubGroupIndex = getSubGroupIndex(iMainGroupIndex, iColumnIndex, iRowIndex);
        if(iSubGroupIndex != -1){
            return laLayoutMainGroups.get(iMainGroupIndex).getSubGroup(iSubGroupIndex);
        }
        return null;
    }
    @Deprecated
    public LayoutSubGroup getSubGroup(int iMainGroupIndex, int iSubGroupIndex) {
        if (iMainGroupIndex >= 0) {
            if (iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).getSubGroup(iSubGroupIndex);
            }
        }
        return null;
    }

    /**
     * The deprecated sub group methods below forward to the main group without checking the sub
     * group index here. Setters report 0 whenever the main group index is valid.
     */
    @Deprecated
    public int getSubGroupCount(int iMainGroupIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).getSubGroupCount();
            }
        }
        return -1;
    }
    @Deprecated
    public int addSubGroup(int iMainGroupIndex, LayoutSubGroup laSubGroup){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                laLayoutMainGroups.get(iMainGroupIndex).addSubGroup(laSubGroup);
                return 0;
            }
        }
        return -1;
    }

    @Deprecated
    public int removeSubGroup(int iMainGroupIndex, int iSubGroupIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                laLayoutMainGroups.get(iMainGroupIndex).removeSubGroup(iSubGroupIndex);
                return 0;
            }
        }
        return -1;
    }


    @Deprecated
    public int getSubGroupColumnCount(int iMainGIndex, int iSubGIndex){
        if(iMainGIndex >= 0) {
            if(iMainGIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGIndex).getSubGroupColumnCount(iSubGIndex);
            }
        }
        return -1;
    }

    @Deprecated
    public int getSubGroupRowCount(int iMainGIndex, int iSubGIndex){
        if(iMainGIndex >= 0) {
            if(iMainGIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGIndex).getSubGroupRowCount(iSubGIndex);
            }
        }
        return -1;
    }
    @Deprecated
    public String getSubGroupCaption(int iMainGIndex, int iSubGIndex){
        if(iMainGIndex >= 0) {
            if(iMainGIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGIndex).GetSubGroupCaption(iSubGIndex);
            }
        }
        return null;
    }

    @Deprecated
    public int getSubGroupColorNormal(int iMainGroupIndex, int iSubGroupIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).GetSubGColorNormal(iSubGroupIndex);
            }
        }
        return -1;
    }

    @Deprecated
    public int getSubGroupColorPressed(int iMainGroupIndex, int iSubGroupIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).GetSubGColorPressed(iSubGroupIndex);
            }
        }
        return -1;
    }

    @Deprecated
    public int getSubGroupColorDown(int iMainGroupIndex, int iSubGroupIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).GetSubGColorDown(iSubGroupIndex);
            }
        }
        return -1;
    }


    @Deprecated
    public int setSubGroupColorNormal(int iMainGroupIndex, int iSubGroupIndex, int iColor){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                laLayoutMainGroups.get(iMainGroupIndex).SetSubGColorNormal(iSubGroupIndex, iColor);
                return 0;
            }
        }
        return -1;
    }

    @Deprecated
    public int setSubGroupColorPressed(int iMainGroupIndex, int iSubGroupIndex, int iColor){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                laLayoutMainGroups.get(iMainGroupIndex).SetSubGColorPressed(iSubGroupIndex, iColor);
                return 0;
            }
        }
        return -1;
    }

    @Deprecated
    public int setSubGColorDown(int iMainGroupIndex, int iSubGroupIndex, int iColor){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                laLayoutMainGroups.get(iMainGroupIndex).SetSubGColorDown(iSubGroupIndex, iColor);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Unlike the colour setters, this returns the main group's own result code.
     */
    @Deprecated
    public int setSubGroupCaption(int iMainGIndex, int iSubGIndex, String strSubGroupCaption){
        if(iMainGIndex >= 0) {
            if(iMainGIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGIndex).SetSubGroupCaption(iSubGIndex, strSubGroupCaption);
            }
        }
        return -1;
    }

    /**
     * Returns whatever the main group's AddStoreButton returns.
     */
    @Deprecated
    public int addStoreButton(int iMainGroupIndex, int iSubGroupIndex, StoreButton ThisButton){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).AddStoreButton(iSubGroupIndex, ThisButton);
            }
        }
        return -1;
    }

    @Deprecated
    public StoreButton getStoreButton(int iMainGroupIndex, int iSubGroupIndex, int iButtonIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).GetButton(iSubGroupIndex, iButtonIndex);
            }
        }
        return null;
    }

    /**
     * Note the argument order in this method and the button methods after it: button index first
     * and main group index last. The main group receives button and sub group index, in that
     * order.
     */
    @Deprecated
    public int getStoreButtonDown(int iButtonIndex, int iSubGroupIndex, int iMainGroupIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).getStoreButtonDown(iButtonIndex, iSubGroupIndex);
            }
        }
        return -1;
    }

    @Deprecated
    public int setStoreButtonDown(int iButtonIndex, int iSubGroupIndex, int iMainGroupIndex, int iDown){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                laLayoutMainGroups.get(iMainGroupIndex).setStoreButtonDown(iButtonIndex, iSubGroupIndex, iDown);
                return 0;
            }
        }
        return -1;
    }
    @Deprecated
    public int getStoreButtonPressed(int iButtonIndex, int iSubGroupIndex, int iMainGroupIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).getStoreButtonPressed(iButtonIndex, iSubGroupIndex);
            }
        }
        return -1;
    }

    @Deprecated
    public int setStoreButtonPressed(int iButtonIndex, int iSubGroupIndex, int iMainGroupIndex, int iPressed){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                laLayoutMainGroups.get(iMainGroupIndex).setStoreButtonPressed(iButtonIndex, iSubGroupIndex, iPressed);
                return 0;
            }
        }
        return -1;
    }

    @Deprecated
    public int getStoreButtonNormal(int iButtonIndex, int iSubGroupIndex, int iMainGroupIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).getStoreButtonNormal(iButtonIndex, iSubGroupIndex);
            }
        }
        return -1;
    }

    @Deprecated
    public int setStoreButtonNormal(int iButtonIndex, int iSubGroupIndex, int iMainGroupIndex, int iNormal){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                laLayoutMainGroups.get(iMainGroupIndex).setStoreButtonNormal(iButtonIndex, iSubGroupIndex, iNormal);
                return 0;
            }
        }
        return -1;
    }

    @Deprecated
    public int getStoreButtonRow(int iButtonIndex, int iSubGroupIndex, int iMainGroupIndex){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                return laLayoutMainGroups.get(iMainGroupIndex).getStoreButtonRow(iButtonIndex, iSubGroupIndex);
            }
        }
        return -1;
    }

    @Deprecated
    public int setStoreButtonRow(int iButtonIndex, int iSubGroupIndex, int iMainGroupIndex, int iRow){
        if(iMainGroupIndex >= 0){
            if(iMainGroupIndex < laLayoutMainGroups.size()) {
                laLayoutMainGroups.get(iMainGroupIndex).setStoreButtonRow(iButtonIndex, iSubGroupIndex, iRow);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Plain accessors for the configured grid sizes; nothing here checks them against the actual
     * group and button positions.
     */
    public int getButtonColumnCount() {
        return iButtonColumnCount;
    }

    public void setButtonColumnCount(int iButtonColumnCount) {
        this.iButtonColumnCount = iButtonColumnCount;
    }

    public int getButtonRowCount() {
        return iButtonRowCount;
    }

    // Number of rows actually used by the buttons of the sub group; falls back to the configured row count
    public int getActiveButtonRowCount(int iMainGroup, int iSubGroup){

        // A bad main group index gives null here and drops through to the configured row count.
        LayoutMainGroup layoutMainGroup = getMainGroup(iMainGroup);
        if(layoutMainGroup != null){

            LayoutSubGroup layoutSubGroup = layoutMainGroup.getSubGroup(iSubGroup);
            if(layoutSubGroup != null) {

                // Starts below any real row so that an empty sub group leaves -1 and the count
                // below becomes 0.
                int iMaxRowIndex = -1;
                for(int i = 0; i < layoutSubGroup.GetStoreButtonCount(); i++){
                    StoreButton storeButton = layoutSubGroup.GetButton(i);
                    if(storeButton.getRow() > iMaxRowIndex){
                        iMaxRowIndex = storeButton.getRow();
                    }
                }

                // Rows are zero-based, so the highest index plus one is the row count. For
                // example, buttons on rows 0, 2 and 1 give a maximum of 2 and a result of 3.
                int iReturnValue = iMaxRowIndex + 1;

                // A result of 0 means no buttons, so the empty sub group falls back rather than
                // reporting zero rows.
                if(iReturnValue > 0){
                    return iReturnValue;
                }
            }
        }

        // Reached when the main group or sub group is missing, or the sub group has no buttons.
        return iButtonRowCount;
    }

    public void setButtonRowCount(int iButtonRowCount) {
        this.iButtonRowCount = iButtonRowCount;
    }

    public int getMainGroupColumnCount() {
        return iMainGroupColumnCount;
    }

    public void setMainGroupColumnCount(int iMainGroupColumnCount) {
        this.iMainGroupColumnCount = iMainGroupColumnCount;
    }

    public int getMainGroupRowCount() {
        return iMainGroupRowCount;
    }

    public void setMainGroupRowCount(int iMainGroupRowCount) {
        this.iMainGroupRowCount = iMainGroupRowCount;
    }

    public int getSubGroupColumnCount() {
        return iSubGroupColumnCount;
    }

    public void setSubGroupColumnCount(int iSubGroupColumnCount) {
        this.iSubGroupColumnCount = iSubGroupColumnCount;
    }

    public int getSubGroupRowCount() {
        return iSubGroupRowCount;
    }

    public void setSubGroupRowCount(int iSubGroupRowCount) {
        this.iSubGroupRowCount = iSubGroupRowCount;
    }

    /**
     * Plain accessors for the default selection. Values are stored as given, without range checks.
     */
    public int getDefaultMainGroup() {
        return iDefaultMainGroup;
    }

    public void setDefaultMainGroup(int iDefaultMainGroup) {
        this.iDefaultMainGroup = iDefaultMainGroup;
    }

    public int getDefaultSubGroup() {
        return iDefaultSubGroup;
    }

    public void setDefaultSubGroup(int iDefaultSubGroup) {
        this.iDefaultSubGroup = iDefaultSubGroup;
    }


    /**
     * Raw-typed creator used by Parcel to rebuild instances through the Parcel constructor. After
     * a round trip only the main groups are restored.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
        @Override
        public LayoutStoreActivity createFromParcel(Parcel in) {
            return new LayoutStoreActivity(in);
        }

        @Override
        public LayoutStoreActivity[] newArray(int size) {
            return new LayoutStoreActivity[size];
        }
    };

}
