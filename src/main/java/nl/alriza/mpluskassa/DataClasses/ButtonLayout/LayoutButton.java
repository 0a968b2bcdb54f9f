/*
 * Describes one layout button: its article number, grid cell, caption, colors and flags such as
 * askForText and showAvailableStock. It can pass through a Parcel or Java serialization. Each
 * constructor sets the normal color through setColorNormal, so the darker shade is derived from
 * the same color.
 */
package nl.alriza.mpluskassa.DataClasses.ButtonLayout;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import nl.alriza.mpluskassa.Hulpfuncties;

public class LayoutButton implements Parcelable, Serializable {

    /**
     * Fixed at 0; changing it makes instances serialized before the change unreadable.
     */
    private static final long serialVersionUID = 0L;

    public long articleNumber;
    public int column;
    public int row;
    public int colorNormal;
    /**
     * Derived from colorNormal by setColorNormal; it is not written to a parcel but recomputed
     * when one is read.
     */
    public int colorDarker;
    public int colorPressed;
    public int colorDown;
    public String caption;
    public boolean askForText;
    public boolean isPreparationMethod;
    public boolean isTableComment;
    public boolean showAvailableStock;
    public boolean isDayStockArticle;


    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. With a null parcel the button keeps article 0, an empty caption, all
     * flags false, and Java's default of 0 for cell and colors.
     */
    public LayoutButton(Parcel in) {
        this.articleNumber = 0;
        this.caption = "";
        askForText = false;
        this.isPreparationMethod = false;
        this.isTableComment = false;
        this.showAvailableStock = false;
        this.isDayStockArticle = false;

        if (in == null) {
            return;
        }

        articleNumber = in.readLong();
        column = in.readInt();
        row = in.readInt();
        this.setColorNormal(in.readInt());
        colorPressed = in.readInt();
        colorDown = in.readInt();
        caption = in.readString();
        // Booleans travel as ints; only 1 reads as true, matching the 1 or 0 that writeToParcel
        // writes.
        askForText = in.readInt() == 1;
        this.isPreparationMethod = in.readInt() == 1;
        this.isTableComment = in.readInt() == 1;
        this.showAvailableStock = in.readInt() == 1;
        this.isDayStockArticle = in.readInt() == 1;
    }

    /**
     * One color serves as normal, pressed and down color; the defaults set first are all
     * overwritten by the arguments.
     */
    public LayoutButton(long articleNumber, int column, int row, int color, String caption, boolean askForText, boolean isPreparationMethod, boolean isTableComment, boolean showAvailableStock, boolean isDayStockArticle) {
        this.caption = "";
        this.askForText = false;
        this.isPreparationMethod = false;
        this.isTableComment = false;
        this.showAvailableStock = false;
        this.isDayStockArticle = false;

        this.articleNumber = articleNumber;
        this.column = column;
        this.row = row;
        this.setColorNormal(color);
        this.colorPressed = color;
        this.colorDown = color;
        this.caption = caption;
        this.askForText = askForText;
        this.isPreparationMethod = isPreparationMethod;
        this.isTableComment = isTableComment;
        this.showAvailableStock = showAvailableStock;
        this.isDayStockArticle = isDayStockArticle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(articleNumber);
        dest.writeInt(column);
        dest.writeInt(row);
        dest.writeInt(this.colorNormal);
        dest.writeInt(colorPressed);
        dest.writeInt(colorDown);
        dest.writeString(caption);
        dest.writeInt(askForText ? 1 : 0);
        dest.writeInt(this.isPreparationMethod ? 1 : 0);
        dest.writeInt(this.isTableComment ? 1 : 0);
        dest.writeInt(this.showAvailableStock ? 1 : 0);
        dest.writeInt(this.isDayStockArticle ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public LayoutButton createFromParcel(Parcel in) {
            return new LayoutButton(in);
        }

        @Override
        public LayoutButton[] newArray(int size) {
            return new LayoutButton[size];
        }
    };

    public int getColorNormal() {
        return this.colorNormal;
    }

    public int getColorDarker() {
        return this.colorDarker;
    }

    /**
     * A direct write to the public colorNormal field would leave colorDarker holding the shade of
     * the old color, so color changes go through here.
     */
    public void setColorNormal(int colorNormal) {
        this.colorNormal = colorNormal;
        this.colorDarker = Hulpfuncties.getDarkerColor(colorNormal);
    }
}
