/*
 * Holds one subgroup of a store-button layout: a caption, the subgroup's own grid position, a set
 * of colors and a growing list of StoreButton entries. Each addStoreButton call raises
 * iColumnCount and iRowCount so they stay one past the highest column and row added, which gives a
 * caller the grid size to lay out. Instances move between Android components through writeToParcel
 * and the Parcel constructor, which must read fields in exactly the order they are written. The
 * darker normal color is never parcelled; setColorNormal recomputes it each time the normal color
 * is set. The index-based accessors return -1 or null for a bad index instead of throwing.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Hulpfuncties;

import java.io.Serializable;
import java.util.ArrayList;

public class LayoutSubGroup implements Parcelable, Serializable {
    /**
     * A fixed identifier, so the Java serialization stream id does not change when the class is
     * recompiled.
     */
    private static final long serialVersionUID = 0L;

    private int iColorDown;
    private int iColorPressed;
    private int iColorNormal;
    /**
     * Derived from iColorNormal by setColorNormal, which is the only place it is assigned; set the
     * normal color through that method so the two stay in step.
     */
    private int iColorNormalDarker;

    private String strSubGroupCaption;
    private int iColumn;
    private int iRow;

    /**
     * One more than the largest column and row index passed to addStoreButton, and 0 while the
     * group is empty; the per-index setters further down leave them unchanged.
     */
    private int iColumnCount;
    private int iRowCount;

    /**
     * Set to a new empty list by every constructor, so the null checks elsewhere only guard
     * against later assignment.
     */
    private ArrayList<StoreButton> alLayOutStoreButtons;

    /**
     * The caption is copied only when it is non-null, otherwise it stays null; the grid counts
     * start at 0 until buttons are added.
     */
    public LayoutSubGroup(int iColumn, int iRow, String strCaption, int iMyColorNormal, int iMyColorDown, int iMyColorPressed) {
        if (strCaption != null) strSubGroupCaption = new String(strCaption);

        alLayOutStoreButtons = new ArrayList<StoreButton>();

        this.iColumn = iColumn;
        this.iRow = iRow;

        setColorNormal(iMyColorNormal);
        iColorDown = iMyColorDown;
        iColorPressed = iMyColorPressed;
    }

    /**
     * Uses the one color for the normal, down and pressed states.
     */
    public LayoutSubGroup(int iColumn, int iRow, String strCaption, int iColor) {
        if (strCaption != null) strSubGroupCaption = new String(strCaption);

        alLayOutStoreButtons = new ArrayList<StoreButton>();

        this.iColumn = iColumn;
        this.iRow = iRow;

        setColorNormal(iColor);
        iColorDown = iColor;
        iColorPressed = iColor;
    }

    /**
     * Reads in the same order writeToParcel writes. The normal color goes through setColorNormal,
     * so the darker shade is rebuilt rather than read, and the buttons are read one at a time
     * after their count.
     */
    public LayoutSubGroup(Parcel ParcelIn) {
        iColumn = ParcelIn.readInt();
        iRow	= ParcelIn.readInt();

        iColumnCount = ParcelIn.readInt();
        iRowCount = ParcelIn.readInt();

        iColorDown = ParcelIn.readInt();
        iColorPressed = ParcelIn.readInt();
        setColorNormal(ParcelIn.readInt());

        strSubGroupCaption = ParcelIn.readString();

        int iStoreButtonTotal = ParcelIn.readInt();

        alLayOutStoreButtons = new ArrayList<StoreButton>();
        StoreButton ThisStoreButton;
        for (int iCount = 0; iCount < iStoreButtonTotal; iCount++) {
            // StoreButton's class loader is passed so readParcelable can find that class's
            // CREATOR.
            ThisStoreButton =  ParcelIn.readParcelable(StoreButton.class.getClassLoader());
            alLayOutStoreButtons.add(ThisStoreButton);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel ParcelOut, int iFlags) {
        ParcelOut.writeInt(iColumn);
        ParcelOut.writeInt(iRow);

        ParcelOut.writeInt(iColumnCount);
        ParcelOut.writeInt(iRowCount);

        ParcelOut.writeInt(iColorDown);
        ParcelOut.writeInt(iColorPressed);
        ParcelOut.writeInt(iColorNormal);
        ParcelOut.writeString(strSubGroupCaption);

        ParcelOut.writeInt(alLayOutStoreButtons.size());
        for (int iCount = 0; iCount < alLayOutStoreButtons.size(); iCount++) {
            ParcelOut.writeParcelable(alLayOutStoreButtons.get(iCount), iFlags);
        }
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild a LayoutSubGroup
     * from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()	{
        @Override
        public LayoutSubGroup createFromParcel(Parcel in) {
            return new LayoutSubGroup(in);
        }

        @Override
        public LayoutSubGroup[] newArray(int size) {
            return new LayoutSubGroup[size];
        }
    };

    /**
     * Returns 0 when the list is null, whereas GetStoreButtonCount returns -1 in that case.
     */
    public int iGetStoreButtonCount() {
        return (alLayOutStoreButtons != null)?alLayOutStoreButtons.size():0;
    }

    public String getCaption() {
        return strSubGroupCaption;
    }

    /**
     * A null caption returns -1 and keeps the current one; otherwise the caption is copied and 0
     * is returned.
     */
    public int SetCaption(String strMySubGCaption) {
        if (strMySubGCaption == null) {
            return -1;
        } else {
            strSubGroupCaption = new String(strMySubGCaption);
            return 0;
        }
    }

    public void setColorDown(int iDown) {
        iColorDown = iDown;
    }

    public int getColorDown() {
        return iColorDown;
    }

    public void setColorNormal(int iColorNormal) {
        this.iColorNormal = iColorNormal;
        iColorNormalDarker = Hulpfuncties.getDarkerColor(iColorNormal);
    }

    public int getColorNormal() {
        return iColorNormal;
    }

    public int getColorNormalDarker() {
        return iColorNormalDarker;
    }

    public void setColorPressed(int iPressed) {
        iColorPressed = iPressed;
    }

    public int getColorPressed() {
        return iColorPressed;
    }

    public int getRow() {
        return iRow;
    }

    public void setRow(int iRow) {
        this.iRow = iRow;
    }

    public int getColumn() {
        return iColumn;
    }

    public void setColumn(int iColumn) {
        this.iColumn = iColumn;
    }

    /**
     * Returns -1 only when the list is null, and the new button gets false for all three flags.
     * Example: in an empty group a button at column 3, row 0 sets iColumnCount to 4 and iRowCount
     * to 1; a later button at column 1, row 0 leaves both unchanged.
     */
    public int addStoreButton(long lArticleNumber, int iMyColumn, int iMyRow, int iMyNormal, int iMyPressed, int iMyDown, String strMyLabel) {
        if (alLayOutStoreButtons == null) return -1;
        alLayOutStoreButtons.add(new StoreButton(lArticleNumber, iMyColumn, iMyRow, iMyNormal, iMyPressed, iMyDown, strMyLabel,false,false,false));

        if (iMyColumn >= iColumnCount) iColumnCount = (iMyColumn + 1);
        if (iMyRow	  >= iRowCount	) iRowCount = (iMyRow + 1);

        return 0;
    }

    /**
     * Stores a new StoreButton built from the argument's values, so later setter calls on the
     * caller's object do not reach the stored one. The list is not null-checked here; the method
     * relies on the constructors having created it.
     */
    public int addStoreButton(StoreButton storeButton) {
        int iMyColumn = storeButton.getColumn();
        int iMyRow = storeButton.getRow();

        alLayOutStoreButtons.add(new StoreButton(storeButton.getArticleNumber(), iMyColumn, iMyRow, storeButton.getNormal(), storeButton.getPressed(), storeButton.getDown(), storeButton.getLabel(), storeButton.isAskForText(), storeButton.isPreparationMethod(), storeButton.isTableComment()));
        if (iMyColumn >= iColumnCount) iColumnCount = iMyColumn + 1;
        if (iMyRow >= iRowCount)	  iRowCount = iMyRow + 1;

        return 0;
    }

    /**
     * Returns -1 both for a null list and when the size lookup throws, after logging the stack
     * trace through SettingsDatabase.
     */
    public int GetStoreButtonCount() {
        int iResult = -1;

        try	{
            if (alLayOutStoreButtons != null) {
                iResult = alLayOutStoreButtons.size();
            }
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            iResult = -1;
        }

        return iResult;
    }

    /**
     * Returns the stored instance itself, not a copy, so changes to it alter the layout; an index
     * outside 0..size-1 gives null.
     */
    public StoreButton GetButton(int iIndex) {
        try	{
            if ( (iIndex >= 0) && (iIndex < alLayOutStoreButtons.size()) ) {
                return alLayOutStoreButtons.get(iIndex);
            }
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            return null;
        }

        return null;
    }

    /**
     * Scans the whole list and returns a new StoreButton built from the match, so changes to the
     * result do not alter the layout. The loop does not stop at a match, so if several buttons
     * share a cell the last one in list order wins. A negative index or an empty cell gives null.
     */
    public StoreButton getButton(int iColumnIndex, int iRowIndex) {
        int	iButtonIndex;

        StoreButton ThisButton = null;
        if (iColumnIndex >= 0 && iRowIndex >= 0) {
            int iComparativeCIndex;
            int iComparativeRIndex;

            for (iButtonIndex=0; iButtonIndex<alLayOutStoreButtons.size(); iButtonIndex++) {
                iComparativeCIndex = alLayOutStoreButtons.get(iButtonIndex).getColumn();
                iComparativeRIndex = alLayOutStoreButtons.get(iButtonIndex).getRow();

                if (iComparativeCIndex == iColumnIndex && iComparativeRIndex == iRowIndex) {
                    ThisButton = new StoreButton(alLayOutStoreButtons.get(iButtonIndex).getArticleNumber(),
                            alLayOutStoreButtons.get(iButtonIndex).getColumn(),
                            alLayOutStoreButtons.get(iButtonIndex).getRow(),
                            alLayOutStoreButtons.get(iButtonIndex).getNormal(),
                            alLayOutStoreButtons.get(iButtonIndex).getPressed(),
                            alLayOutStoreButtons.get(iButtonIndex).getDown(),
                            alLayOutStoreButtons.get(iButtonIndex).getLabel(),
                            alLayOutStoreButtons.get(iButtonIndex).isAskForText(),
                            alLayOutStoreButtons.get(iButtonIndex).isPreparationMethod(),
                            alLayOutStoreButtons.get(iButtonIndex).isTableComment());
                }
            }
        } else {
            ThisButton = null;
        }

        return ThisButton;
    }

    /**
     * Each deprecated accessor below works on a list index: a getter returns -1 (null for the
     * label) when the list is null or the index is outside 0..size-1, and a setter returns 0 after
     * changing the stored button or -1 without changing anything.
     */
    @Deprecated
    public int getStoreButtonDown(int iButtonIndex) {
        int iResult = -1;

        if ((alLayOutStoreButtons != null) && (iButtonIndex >= 0) && (iButtonIndex < alLayOutStoreButtons.size())) {
            iResult = alLayOutStoreButtons.get(iButtonIndex).getDown();
        }

        return iResult;
    }

    @Deprecated
    public int setStoreButtonDown(int iButtonIndex,int iDown) {
        int iResult = -1;

        if ((alLayOutStoreButtons != null) && (iButtonIndex >= 0) && (iButtonIndex < alLayOutStoreButtons.size())) {
            alLayOutStoreButtons.get(iButtonIndex).setDown(iDown);
            iResult = 0;
        }

        return iResult;
    }

    @Deprecated
    public int getStoreButtonPressed(int iButtonIndex) {
        int iResult = -1;

        if ( ( alLayOutStoreButtons != null ) && ( iButtonIndex >= 0 ) && ( iButtonIndex < alLayOutStoreButtons.size() ) ) {
            iResult = alLayOutStoreButtons.get(iButtonIndex).getPressed();
        }

        return iResult;
    }

    @Deprecated
    public int setStoreButtonPressed(int iButtonIndex, int iPressed) {
        int iResult = -1;

        if ( ( alLayOutStoreButtons != null ) && ( iButtonIndex >= 0 ) && ( iButtonIndex < alLayOutStoreButtons.size() ) ) {
            alLayOutStoreButtons.get(iButtonIndex).setPressed(iPressed);
            iResult = 0;
        }

        return iResult;
    }

    @Deprecated
    public int getStoreButtonNormal(int iButtonIndex) {
        int iResult = -1;

        if ((alLayOutStoreButtons != null) && (iButtonIndex >=0) && (iButtonIndex < alLayOutStoreButtons.size())) {
            iResult = alLayOutStoreButtons.get(iButtonIndex).getNormal();
        }

        return iResult;
    }

    @Deprecated
    public int setStoreButtonNormal(int iButtonIndex, int iNormal) {
        int iResult = -1;

        if ((alLayOutStoreButtons!= null) && (iButtonIndex >= 0) && (iButtonIndex < alLayOutStoreButtons.size())) {
            alLayOutStoreButtons.get(iButtonIndex).setNormalColor(iNormal);
            iResult = 0;
        }

        return iResult;
    }

    @Deprecated
    public int getStoreButtonRow(int iButtonIndex) {
        int iResult = -1;

        if ( ( alLayOutStoreButtons != null ) && ( iButtonIndex >= 0 ) && ( iButtonIndex < alLayOutStoreButtons.size() ) ) {
            iResult = alLayOutStoreButtons.get(iButtonIndex).getRow();
        }

        return iResult;
    }

    /**
     * Moves the stored button to another row without touching iRowCount, so the count still
     * reflects only rows seen by addStoreButton.
     */
    @Deprecated
    public int setStoreButtonRow(int iButtonIndex, int iRow) {
        int iResult = -1;

        if ( ( alLayOutStoreButtons != null ) && ( iButtonIndex >= 0 ) && (iButtonIndex < alLayOutStoreButtons.size()) ) {
            alLayOutStoreButtons.get(iButtonIndex).setRow(iRow);
            iResult = 0;
        }

        return iResult;
    }

    @Deprecated
    public int getStoreButtonColumn(int iButtonIndex) {
        int iResult =-1;

        if ( ( alLayOutStoreButtons != null ) && ( iButtonIndex >= 0 ) && ( iButtonIndex < alLayOutStoreButtons.size() ) ) {
            iResult = alLayOutStoreButtons.get(iButtonIndex).getColumn();
        }

        return iResult;
    }

    /**
     * Moves the stored button to another column without touching iColumnCount.
     */
    @Deprecated
    public int setStoreButtonColumn(int iButtonIndex, int iColumn) {
        int iResult = -1;

        if ( (alLayOutStoreButtons != null) && (iButtonIndex >= 0) && (iButtonIndex < alLayOutStoreButtons.size()) ) {
            alLayOutStoreButtons.get(iButtonIndex).setColumn(iColumn);
            iResult = 0;
        }

        return iResult;
    }

    @Deprecated
    public long getStoreButtonArtNr(int iButtonIndex) {
        long lResult = -1;

        if ((alLayOutStoreButtons != null) && (iButtonIndex >= 0) && (iButtonIndex < alLayOutStoreButtons.size())) {
            lResult = alLayOutStoreButtons.get(iButtonIndex).getArticleNumber();
        }

        return lResult;
    }

    @Deprecated
    public int setStoreButtonArticleNumber(int iButtonIndex, long lArticleNumber) {
        int iResult = -1;

        if ((alLayOutStoreButtons != null) && (iButtonIndex >= 0) && (iButtonIndex < alLayOutStoreButtons.size())) {
            alLayOutStoreButtons.get(iButtonIndex).setArticleNumber(lArticleNumber);
            iResult = 0;
        }

        return iResult;
    }

    @Deprecated
    public String getStoreButtonLabel(int iButtonIndex) {
        String strResult = null;

        if ((alLayOutStoreButtons != null) && (iButtonIndex >= 0) && (iButtonIndex < alLayOutStoreButtons.size())) {
            strResult = alLayOutStoreButtons.get(iButtonIndex).getLabel();
        }

        return strResult;
    }

    @Deprecated
    public int setStoreButtonLabel(int iButtonIndex, String strButtonLabel) {
        int iResult = -1;

        if ((alLayOutStoreButtons != null) && (iButtonIndex >= 0) && (iButtonIndex < alLayOutStoreButtons.size())) {
            alLayOutStoreButtons.get(iButtonIndex).setLabel(strButtonLabel);
            iResult = 0;
        }

        return iResult;
    }

    /**
     * Equals the highest row index passed to addStoreButton plus one, or the value read from a
     * Parcel.
     */
    public int getRowCount() {
        return iRowCount;
    }

    public int getColumnCount() {
        return iColumnCount;
    }
}
