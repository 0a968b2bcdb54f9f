/*
 * One printable receipt line with double-width and double-height flags. It can be serialized or
 * parcelled, and the parcel stores the two flags as ints followed by the text.
 */
package nl.alriza.mpluskassa.eft;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ReceiptLine implements Serializable, Parcelable {
    public boolean doubleWidth;
    public boolean doubleHeight;
    public String line;

    /**
     * Defaults to an empty, normal-size line, so toString never returns null for a line built this
     * way.
     */
    public ReceiptLine() {
        doubleWidth = false;
        doubleHeight = false;
        line = "";
    }

    @Override
    public String toString() {
        return line;
    }

    private ReceiptLine(Parcel in) {
        // The read order (width, height, text) must match writeToParcel exactly, or the flags and
        // text get mixed up.
        doubleWidth = in.readInt() == 1;
        doubleHeight = in.readInt() == 1;
        line = in.readString();
    }

    public ReceiptLine(String line, boolean doubleWidth, boolean doubleHeight) {
        this.line = line;
        this.doubleWidth = doubleWidth;
        this.doubleHeight = doubleHeight;
    }

    public static final Creator<ReceiptLine> CREATOR = new Creator<ReceiptLine>() {
        public ReceiptLine createFromParcel(Parcel in) {
            return new ReceiptLine(in);
        }

        public ReceiptLine[] newArray(int size) {
            return new ReceiptLine[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are written as ints, 1 for true and 0 for false; the reader treats any other value
        // as false.
        dest.writeInt(doubleWidth ? 1 : 0);
        dest.writeInt(doubleHeight ? 1 : 0);
        dest.writeString(line);
    }
}
