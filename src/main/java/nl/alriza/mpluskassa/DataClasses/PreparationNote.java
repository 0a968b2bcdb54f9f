/*
 * Wraps a free-text preparation note with a numeric ID so it can be passed as a Parcel,
 * serialized, sorted, and used as a set or map key. Sorting looks only at the note text, while
 * equals and hashCode use both the ID and the text. So two notes with the same text but different
 * IDs sort as equal yet remain distinct keys.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PreparationNote implements Parcelable, Serializable, Comparable
{
    private static final long serialVersionUID = 3738841338773180849L;
    
    public PreparationNote()
    {}
    
    public PreparationNote(String strNote)
    {
        setPreparationNote(strNote);
    }
    
    /**
     * Reads the ID and then the text, the same order writeToParcel writes them.
     */
    public PreparationNote(Parcel parcel)
    {
        iPreparationNoteID = parcel.readInt();
        strPreparationNote = parcel.readString();
    }
    
    /**
     * Throws NullPointerException for null and ClassCastException for any other type. It then
     * orders by String.compareTo of the texts, so uppercase letters sort before lowercase ones.
     */
    public int compareTo(Object o)
    {
        if (o == null)
            throw new NullPointerException("another == null");
        
        if (!(o instanceof PreparationNote))
            throw new ClassCastException();
        
        PreparationNote other = (PreparationNote) o;
        
        return this.strPreparationNote.compareTo(other.getPreparationNote());
    }
    
    public int describeContents()
    {
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(iPreparationNoteID);
        dest.writeString(strPreparationNote);
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public PreparationNote createFromParcel(Parcel in)
        {
            return new PreparationNote(in);
        }
        
        public PreparationNote[] newArray(int size)
        {
            return new PreparationNote[size];
        }
    };
    
    public String getPreparationNote()
    {
        return strPreparationNote;
    }
    
    public void setPreparationNote(String strPreparationNote)
    {
        this.strPreparationNote = strPreparationNote;
    }
    
    public int getPreparationNoteID()
    {
        return iPreparationNoteID;
    }
    
    public void setPreparationNoteID(int iPreparationNoteID)
    {
        this.iPreparationNoteID = iPreparationNoteID;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + iPreparationNoteID;
        // A null text contributes 0, matching equals, which treats two null texts as equal.
        result = prime * result + ((strPreparationNote == null) ? 0 : strPreparationNote.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        
        if (obj == null)
            return false;
        
        // Requires an exact class match, so a subclass instance never equals a PreparationNote.
        if (getClass() != obj.getClass())
            return false;
        
        PreparationNote other = (PreparationNote) obj;
        
        if (iPreparationNoteID != other.iPreparationNoteID)
            return false;
        
        if (strPreparationNote == null)
        {
            if (other.strPreparationNote != null)
                return false;
        }
        else if (!strPreparationNote.equals(other.strPreparationNote))
            return false;
        
        return true;
    }
    
    public String toString()
    {
        // A null text prints as an empty string.
        return strPreparationNote == null ? "" : strPreparationNote;
    }
    
    private String strPreparationNote;
    private int    iPreparationNoteID;
}
