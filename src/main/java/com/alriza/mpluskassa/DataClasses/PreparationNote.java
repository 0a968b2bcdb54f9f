/*
 * Holds one preparation note, a text plus a numeric ID, and lets it travel between Android
 * components as a Parcel or through Java serialization. The Parcel constructor reads the ID and
 * then the text in the same order that writeToParcel writes them, so the two must change together.
 * Sorting uses only the text, while equals and hashCode compare both ID and text, so two notes
 * with equal text but different IDs sort as equal yet are not equal.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PreparationNote implements Parcelable, Serializable, Comparable {

	private int iPreparationNoteID;
	private String strPreparationNote;
	private static final long serialVersionUID 	= 3738841338773180849L;
	
	/**
	 * Android's Parcel machinery uses CREATOR to rebuild notes, and it hands each parcel to the
	 * Parcel constructor below.
	 */
	public static final Parcelable.Creator<PreparationNote> CREATOR = new Parcelable.Creator<PreparationNote>() {
			public PreparationNote createFromParcel(Parcel in) {
				return new PreparationNote(in);
			}
	
			public PreparationNote[] newArray(int size) {
				return new PreparationNote[size];
			}
		};
	/**
	 *  Default constructor. 
	 */
	public PreparationNote() {
	}

	/**
	 *  Constructor to enter a preparation note.
	 */
	public PreparationNote( String strPreparationNote ) {
		// The ID stays at its default of 0 until setPreparationNoteID is called.
		setPreparationNote(strPreparationNote);
	}

	public PreparationNote(Parcel in) {
		iPreparationNoteID = in.readInt();
		strPreparationNote = in.readString();
	}
	
	/**
	 * Orders notes by their text with String.compareTo, so "no ice" sorts before "well done"
	 * whatever their IDs. A null or non-note argument throws instead of returning an order.
	 */
	public int compareTo(Object another) {
		if (another == null) { 
			throw new NullPointerException("another == null"); 
		}
		if (!(another instanceof PreparationNote)) { 
			throw new ClassCastException();  
		}
		PreparationNote ANote = (PreparationNote) another; 
		return strPreparationNote.compareTo(ANote.getPreparationNote());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(iPreparationNoteID);
		dest.writeString(strPreparationNote);
	}
	
	public String getPreparationNote() {
		return strPreparationNote;
	}
	
	public void setPreparationNote(String strPreparationNote) {
		this.strPreparationNote = strPreparationNote;
	}
	
	public int getPreparationNoteID() {
		return iPreparationNoteID;
	}
	
	public void setPreparationNoteID(int iPreparationNoteID) {
		this.iPreparationNoteID = iPreparationNoteID;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + iPreparationNoteID;
		result = prime * result
				+ ((strPreparationNote == null) ? 0 : strPreparationNote.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PreparationNote other = (PreparationNote) obj;
		if (iPreparationNoteID != other.iPreparationNoteID)
			return false;
		if (strPreparationNote == null) {
			if (other.strPreparationNote != null)
				return false;
		} else if (!strPreparationNote.equals(other.strPreparationNote))
			return false;
		return true;
	}
}
