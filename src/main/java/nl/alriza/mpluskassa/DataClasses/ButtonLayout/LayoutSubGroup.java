/*
 * A sub group holding the buttons of one grid, with its own caption, cell and colors. columnCount
 * and rowCount hold the grid size its buttons need: addStoreButton enlarges them as buttons are
 * added, and they travel with the parcel form. getButtonAt finds a button by its cell.
 */
package nl.alriza.mpluskassa.DataClasses.ButtonLayout;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Hulpfuncties;

public class LayoutSubGroup implements Parcelable, Serializable {

    private static final long serialVersionUID = 0L;

    public ArrayList<LayoutButton> layoutButtons;
    public String caption;
    public int column;
    public int row;
    public int colorPressed;
    public int colorDown;
    public int colorNormal;
    /**
     * Darker shade of colorNormal, kept in step by setColorNormal.
     */
    public int colorDarkern;
    /**
     * Starts at 0 in the field constructor and grows only through addStoreButton or direct
     * assignment, or comes from a parcel read.
     */
    public int columnCount;
    public int rowCount;

    /**
     * columnCount and rowCount stay 0 until buttons are added through addStoreButton.
     */
    public LayoutSubGroup(int column, int row, String caption, int color) {
        layoutButtons = new ArrayList<>();
        this.caption = caption;
        this.column = column;
        this.row = row;
        this.setColorNormal(color);
        this.colorDown = color;
        this.colorPressed = color;
    }

    /**
     * Reads column, row, grid size, down, pressed and normal color, caption, then the button count
     * and buttons. This must match writeToParcel exactly, which writes the colors in the same
     * down, pressed, normal order.
     */
    public LayoutSubGroup(Parcel in) {
        this.layoutButtons = new ArrayList<>();
        this.column = in.readInt();
        this.row = in.readInt();
        this.columnCount = in.readInt();
        this.rowCount = in.readInt();
        this.colorDown = in.readInt();
        this.colorPressed = in.readInt();
        this.setColorNormal(in.readInt());
        this.caption = in.readString();

        int layoutButtonCount = in.readInt();

        for (int ix = 0; ix < layoutButtonCount; ix++) {
            LayoutButton layoutButton = (LayoutButton) in.readParcelable(LayoutButton.class.getClassLoader());

            this.layoutButtons.add(layoutButton);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.column);
        dest.writeInt(this.row);
        dest.writeInt(this.columnCount);
        dest.writeInt(this.rowCount);
        dest.writeInt(this.colorDown);
        dest.writeInt(this.colorPressed);
        dest.writeInt(this.colorNormal);
        dest.writeString(this.caption);

        dest.writeInt(layoutButtons.size());

        for (LayoutButton button : this.layoutButtons) {
            dest.writeParcelable(button, flags);
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public LayoutSubGroup createFromParcel(Parcel in) {
            return new LayoutSubGroup(in);
        }

        @Override
        public LayoutSubGroup[] newArray(int size) {
            return new LayoutSubGroup[size];
        }
    };

    public void setColorNormal(int colorNormal) {
        this.colorNormal = colorNormal;
        this.colorDarkern = Hulpfuncties.getDarkerColor(colorNormal);
    }

    public int getColorNormal() {
        return this.colorNormal;
    }

    public int getColorNormalDarker() {
        return this.colorDarkern;
    }

    /**
     * Appends without checking for a button already at that cell, then widens the grid to cover
     * it: a button at column 4 in a group with columnCount 3 raises it to 5, while one at column 1
     * leaves it. Always returns 0.
     */
    public int addStoreButton(LayoutButton button) {
        int error = 0;

        int column = button.column;
        int row = button.row;

        layoutButtons.add(button);

        if (column >= this.columnCount) {
            this.columnCount = column + 1;
        }
        if (row >= this.rowCount) {
            this.rowCount = row + 1;
        }

        return error;
    }

    /**
     * Returns -1 when the list is null, and also after logging any exception through
     * SettingsDatabase.
     */
    public int GetStoreButtonCount() {
        try {
            return this.layoutButtons != null ? this.layoutButtons.size() : -1;
        } catch (Exception exc) {
            SettingsDatabase.INSTANCE.logStacktrace(exc);
            return -1;
        }
    }

    /**
     * Negative cells return null; otherwise the earliest added button at that cell is returned, so
     * a later button at the same cell is never found here.
     */
    public LayoutButton getButtonAt(int column, int row) {
        if (column < 0 || row < 0) {
            return null;
        }

        for (LayoutButton layoutButton : this.layoutButtons) {
            if (layoutButton.column == column && layoutButton.row == row) {
                return layoutButton;
            }
        }

        return null;
    }
}
