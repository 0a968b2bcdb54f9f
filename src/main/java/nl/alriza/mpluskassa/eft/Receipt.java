package nl.alriza.mpluskassa.eft;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A terminal ticket: its lines in order, usable in both parcels and serialized state.
 */
public class Receipt implements Serializable, Parcelable {
    public ArrayList<ReceiptLine> lines;

    public Receipt() {
        lines = new ArrayList<>();
    }

    private Receipt(Parcel in) {
        lines = in.createTypedArrayList(ReceiptLine.CREATOR);
    }

    public void add(String text, boolean doubleWidth, boolean doubleHeight) {
        lines.add(new ReceiptLine(text, doubleWidth, doubleHeight));
    }

    /**
     * The line texts, each followed by a newline; size flags are left out.
     */
    public String toPlainTextString() {
        StringBuilder sb = new StringBuilder();
        for (ReceiptLine line : lines) {
            sb.append(line.line);
            sb.append("\n");
        }
        return sb.toString();
    }

    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        public Receipt createFromParcel(Parcel in) {
            return new Receipt(in);
        }

        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(lines);
    }
}
