/*
 * Identifies a table and its sub-table as two ints, converts to and from labels such as "12" or
 * "12b", and passes between Android components as a Parcelable. Sub-table 1 is the main table and
 * has no letters; 2 to 27 map to "a" to "z", and higher numbers to two letters, capped at 100. A
 * value is valid only when both parts are positive, and NULL (0, 0) means no table. compareTo,
 * equals and hashCode all go by table number first, then sub-table.
 */
package nl.alriza.mpluskassa.tables;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TableNumber implements Parcelable, Comparable<TableNumber>
{
    public static final TableNumber NULL = new TableNumber();

    private final int tafelNr;
    private final int tafelSubNr;

    public TableNumber()
    {
        tafelNr = 0;
        tafelSubNr = 0;
    }

    /**
     * Sub-table numbers above 100 are clamped to 100; zero or negative values are kept and make
     * the number invalid.
     */
    public TableNumber(int tafelNr, int subTafelNr)
    {
        this.tafelNr = tafelNr;
        if (subTafelNr > 100)
        {
            subTafelNr = 100;
        }
        tafelSubNr = subTafelNr;
    }

    public int getTafelNr()
    {
        return this.tafelNr;
    }

    public int getTafelSubNr()
    {
        // Clamps again because the Parcel constructor stores whatever it reads without a cap.
        return tafelSubNr > 100 ? 100 : this.tafelSubNr;
    }

    public boolean isOk()
    {
        return this.tafelNr > 0 && this.tafelSubNr > 0;
    }

    /**
     * Exact opposite of isOk.
     */
    public boolean isNull()
    {
        return this.tafelNr <= 0 || this.tafelSubNr <= 0;
    }

    public static TableNumber fromString(final String tafelShortName)
    {
        // Digits followed by zero or more lowercase letters; uppercase letters, spaces or signs do
        // not match and give NULL.
        Pattern pattern = Pattern.compile("^(\\d+)([a-z]*)$");

        if (tafelShortName.isEmpty())
        {
            return TableNumber.NULL;
        }

        Matcher matcher = pattern.matcher(tafelShortName);
        if (matcher.matches())
        {
            // A digit string too long for an int makes parseInt throw NumberFormatException.
            int tempTafelNr = Integer.parseInt(matcher.group(1));
            int tempSubTafelNr;
            String tempSubTafelStr = matcher.group(2);
            switch (tempSubTafelStr.length())
            {
                case 0:
                    // Lege string, main table
                    tempSubTafelNr = 1;
                    break;
                case 1:
                    // a-z
                    char x = tempSubTafelStr.charAt(0);
                    // One letter: "a" gives 0 + 2 = 2, and "z" gives 27.
                    x -= 'a';
                    tempSubTafelNr = x;
                    tempSubTafelNr += 2;
                    break;
                case 2:
                    // aa-zz
                    char x1 = tempSubTafelStr.charAt(0);
                    // Two letters continue after "z": "aa" gives (0 + 1) * 26 + 0 + 2 = 28, and
                    // "cu" gives 3 * 26 + 20 + 2 = 100. Anything larger, such as "zz" (703), is
                    // clamped to 100 by the constructor.
                    x1 -= 'a';
                    tempSubTafelNr = x1;
                    tempSubTafelNr += 1;
                    tempSubTafelNr *= 26;
                    char x2 = tempSubTafelStr.charAt(1);
                    x2 -= 'a';
                    tempSubTafelNr += x2;
                    tempSubTafelNr += 2;
                    break;
                default:
                    // Three or more letters are rejected.
                    return TableNumber.NULL;
            }
            return new TableNumber(tempTafelNr, tempSubTafelNr);
        }
        else
        {
            return TableNumber.NULL;
        }
    }

    @Override
    public String toString() {
        final char[] VAR = {
                'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'
                };
        String returnString = "";
        // Invalid numbers, NULL included, print as an empty string.
        if (this.isOk())
        {
            int subTafelNr = tafelSubNr;
            returnString = Integer.toString(this.tafelNr);
            subTafelNr -= 2; // main table = 1
            if (subTafelNr >= 0)
            {
                char[] label = new char[10];
                int idx = 9;
                // Inverse of fromString: sub-table 100 becomes 98, which gives 'u' (98 % 26 = 20)
                // as the last letter and leaves 3 for the first.
                label[idx] = VAR[subTafelNr % 26];
                subTafelNr /= 26;

                if (subTafelNr > 0)
                {
                    // Continuing the example, 3 - 1 = 2 gives 'c', so 100 prints as "cu"; likewise
                    // 28 becomes 26, giving 'a' and then 1 - 1 = 0, so "aa".
                    subTafelNr -= 1; // point on next character, now with an offset of -1
                    idx--;
                    label[idx] = VAR[subTafelNr % 26];
                }
                // Copies only the filled tail of the buffer, which is one or two characters.
                returnString += String.copyValueOf(label, idx, 10 - idx);
            }
        }
        return returnString;
    }

    public static final Creator<TableNumber> CREATOR = new Creator<TableNumber>() {
        public TableNumber createFromParcel(Parcel in) {
            return new TableNumber(in);
        }

        public TableNumber[] newArray(int size) {
            return new TableNumber[size];
        }
    };

    /**
     * Reads the fields in the same order that writeToParcel writes them.
     */
    private TableNumber(Parcel in)
    {
        tafelNr = in.readInt();
        tafelSubNr = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(tafelNr);
        parcel.writeInt(tafelSubNr);
    }

    @Override
    public int compareTo(TableNumber tableNumber2) {
        if (this.tafelNr < tableNumber2.tafelNr)
        {
            return -1;
        }
        else if (this.tafelNr > tableNumber2.tafelNr)
        {
            return 1;
        }
        else
        {
            // this.tafelNr == tableNumber2.tafelNr
            if (this.tafelSubNr < tableNumber2.tafelSubNr)
            {
                return -1;
            }
            else if (this.tafelSubNr > tableNumber2.tafelSubNr)
            {
                return 1;
            }
            else
            {
                // this.tafelSubNr == tableNumber2.tafelSubNr
                return 0;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TableNumber that = (TableNumber) obj;
        if (tafelNr != that.tafelNr) return false;
        return tafelSubNr == that.tafelSubNr;
    }

    @Override
    public int hashCode() {
        int result = tafelNr;
        result = 31 * result + tafelSubNr;
        return result;
    }
}
