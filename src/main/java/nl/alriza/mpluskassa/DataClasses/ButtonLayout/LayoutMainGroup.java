/*
 * A main group of a layout: caption, grid cell and colors plus an ordered list of sub groups, one
 * of which is selected by index. Its parcel form writes its own fields, then the sub group count
 * and each sub group, so a whole tree nests through the levels. ButtonLayout relies on its max
 * helpers, cell lookup and selected sub group.
 */
package nl.alriza.mpluskassa.DataClasses.ButtonLayout;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alriza.mpluskassa.Hulpfuncties;

public class LayoutMainGroup implements Parcelable, Serializable {

    private static final long serialVersionUID = 0L;

    public ArrayList<LayoutSubGroup> subGroups;
    /**
     * Index into subGroups used by getSelectedSubGroup; it starts at 0 and is not checked against
     * the list size.
     */
    public int selectedSubGroupIndex;
    public String caption;
    public int column;
    public int row;
    public int colorPressed;
    public int colorDown;
    /**
     * Private here, unlike in the other classes, so it can only change together with colorDarker
     * through setColorNormal.
     */
    private int colorNormal;
    private int colorDarker;

    public LayoutMainGroup(String caption, int column, int row, int colorNormal, int colorPressed, int colorDown) {
        this.subGroups = new ArrayList<>();
        this.selectedSubGroupIndex = 0;
        this.colorPressed = 0;
        this.colorDown = 0;
        this.colorNormal = 0;
        this.colorDarker = 0;

        this.caption = caption;
        this.column = column;
        this.row = row;
        this.setColorNormal(colorNormal);
        this.colorPressed = colorPressed;
        this.colorDown = colorDown;
    }

    /**
     * Reads in writeToParcel's order: caption, cell, normal, pressed and down colors, then a count
     * and that many sub groups. colorDarker is recomputed from the normal color rather than read.
     */
    public LayoutMainGroup(Parcel in) {
        this.subGroups = new ArrayList<>();
        this.selectedSubGroupIndex = 0;
        this.caption = "";
        this.column = 0;
        this.row = 0;
        this.colorPressed = 0;
        this.colorDown = 0;
        this.colorNormal = 0;
        this.colorDarker = 0;

        this.caption = in.readString();
        this.column = in.readInt();
        this.row = in.readInt();
        this.setColorNormal(in.readInt());
        this.colorPressed = in.readInt();
        this.colorDown = in.readInt();

        int subGroupCount = in.readInt();

        for (int ix = 0; ix < subGroupCount; ix++) {
            LayoutSubGroup subGroup = (LayoutSubGroup) in.readParcelable(LayoutSubGroup.class.getClassLoader());

            this.subGroups.add(subGroup);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Replacing the field, not just the written value, leaves the object itself holding an
        // empty caption afterwards.
        if (this.caption == null) {
            this.caption = new String("");  // Never write a null caption
        }
        dest.writeString(this.caption);
        dest.writeInt(this.column);
        dest.writeInt(this.row);
        dest.writeInt(this.colorNormal);
        dest.writeInt(this.colorPressed);
        dest.writeInt(this.colorDown);

        // The count precedes the sub groups so the Parcel constructor knows how many to read.
        dest.writeInt(this.subGroups.size());

        for (LayoutSubGroup subGroup : this.subGroups) {
            dest.writeParcelable(subGroup, flags);
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public LayoutMainGroup createFromParcel(Parcel in) {
            return new LayoutMainGroup(in);
        }

        @Override
        public LayoutMainGroup[] newArray(int size) {
            return new LayoutMainGroup[size];
        }
    };

    /**
     * Largest rowCount among the sub groups, 0 when there are none; sub groups of 3 and 5 rows
     * give 5.
     */
    public int getMaxButtonRowCount() {
        int result = 0;

        for (LayoutSubGroup subGroup : this.subGroups) {
            if (subGroup.rowCount > result) {
                result = subGroup.rowCount;
            }
        }

        return result;
    }

    public int getMaxButtonColumnCount() {
        int result = 0;

        for (LayoutSubGroup subGroup : this.subGroups) {
            if (subGroup.columnCount > result) {
                result = subGroup.columnCount;
            }
        }

        return result;
    }

    /**
     * Negative cells return -1 at once. The first sub group at the cell wins, and indexOf finds it
     * by equals, which this class does not override, so that same position is returned.
     */
    public int getSubGroupIndex(int column, int row) {
        if (row < 0 || column < 0) {
            return -1;
        }

        for (LayoutSubGroup subGroup : this.subGroups) {
            if (subGroup.column == column && subGroup.row == row) {
                return this.subGroups.indexOf(subGroup);
            }
        }

        return -1;
    }

    public int getColorNormal() {
        return this.colorNormal;
    }

    public int getColorNormalDarker() {
        return this.colorDarker;
    }

    public void setColorNormal(int colorNormal) {
        this.colorNormal = colorNormal;
        this.colorDarker = Hulpfuncties.getDarkerColor(colorNormal);
    }

    /**
     * Returns null for an empty list; otherwise selectedSubGroupIndex must be in range or
     * ArrayList.get throws.
     */
    public LayoutSubGroup getSelectedSubGroup() {
        if (this.subGroups.isEmpty()) {
            return null;
        }
        return this.subGroups.get(this.selectedSubGroupIndex);
    }

    /**
     * Compares by reference; with no sub groups, only null counts as selected.
     */
    public boolean isSelectedSubGroup(LayoutSubGroup subGroup) {
        return this.getSelectedSubGroup() == subGroup;
    }
}
