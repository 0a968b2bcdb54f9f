/*
 * Holds a numbered, named group of preparation methods keyed by method ID, which MplusArticle uses
 * to list, count and merge an article's preparation choices. As a Parcelable it writes the number,
 * the name, the count and then each method, in that order, and the parcel constructor reads them
 * back in the same order. Under Java serialization, the transient method map is written and read
 * by hand after the default fields. Lookups by index follow ascending method ID.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;

import nl.alriza.mpluskassa.util.SparseArrayStreams;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class PreparationGroup implements Parcelable, Serializable {
	private static final long serialVersionUID = 0L;

	/**
	 * Keyed by method ID, so adding a method with an ID that is already present replaces the
	 * earlier method.
	 */
	private transient SparseArray<PreparationMethod> alPreparationSubMethods;
	private int iGroupNumber = -1;
	private String strGroupName;

	/**
	 * The map must be written after defaultWriteObject, because readObject reads it back at
	 * exactly that point in the stream.
	 */
	private void writeObject(ObjectOutputStream ObjectOut) throws IOException {
		ObjectOut.defaultWriteObject();
		SparseArrayStreams.write(ObjectOut, alPreparationSubMethods);
	}

	private void readObject(ObjectInputStream ObjectIn) throws IOException, ClassNotFoundException {
		ObjectIn.defaultReadObject();
		this.alPreparationSubMethods = SparseArrayStreams.read(ObjectIn);
	}

	/**
	 * Leaves the number at -1 and the name null, so getGroupName on such a group returns "-1".
	 */
	public PreparationGroup() {
        alPreparationSubMethods = new SparseArray<>();
	}

	public PreparationGroup(int iGroupNumber, String strGroupName) {
		setGroupNumber(iGroupNumber);
		setGroupName(strGroupName);
		this.alPreparationSubMethods = new SparseArray<>();
	}

	public String getGroupName() {
		// A null or empty name falls back to the number, so an unnamed group 3 reads as "3".
		if (strGroupName == null || strGroupName.isEmpty()) {
			return String.valueOf(this.getGroupNumber());
		} else {
			return strGroupName;
		}
	}

    public void setGroupName(String strGroupName) {
    	this.strGroupName = strGroupName;
    }

	/**
	 * Methods keep the IDs they were written with, as their keys. Exceptions are logged and leave
	 * the group partly filled.
	 */
	public PreparationGroup(Parcel parcelIn) {
		try {
			setGroupNumber(parcelIn.readInt());
			setGroupName(parcelIn.readString());

			this.alPreparationSubMethods = new SparseArray<>();

			int iPreparationSubMethodCount = parcelIn.readInt();

			for (int iCount = 0; iCount < iPreparationSubMethodCount; iCount++) {
				PreparationMethod ThisSubMethod = parcelIn.readParcelable(PreparationMethod.class.getClassLoader());
				this.alPreparationSubMethods.put(ThisSubMethod.getMethodID(), ThisSubMethod);
			}
		} catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel ParcelOut, int iFlags) {
		ParcelOut.writeInt(getGroupNumber());
		// Setting a null name to empty makes getGroupName supply the number instead. An unnamed
		// group 3 is therefore parcelled, and read back, with the name "3".
		if (strGroupName == null) strGroupName = "";
		ParcelOut.writeString(getGroupName());

		ParcelOut.writeInt(alPreparationSubMethods.size());

		for (int iCount = 0; iCount < alPreparationSubMethods.size(); iCount++) {
			ParcelOut.writeParcelable(alPreparationSubMethods.valueAt(iCount), iFlags);  
		}
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	    public PreparationGroup createFromParcel(Parcel in) {
	        return new PreparationGroup(in);
	    }
	 
	    public PreparationGroup[] newArray(int size) {
	        return new PreparationGroup[size];
	    }
	};	
	
    public PreparationMethod getPreparationMethodByIndex(int iIndex) {
		try {
			// The index runs over ascending method IDs. Any exception from the lookup is logged
			// and null is returned.
			return alPreparationSubMethods.get(alPreparationSubMethods.keyAt(iIndex));
		}
		catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            return null;
		}
    }
    
    public PreparationMethod getPreparationMethodById(int iId) {
    	try {
            // Returns null for an ID that is not in the group.
            return alPreparationSubMethods.get(iId);
    	}
    	catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
            return null;
    	}
    }
    
    public void addPreparationMethod(PreparationMethod ThisPreparationMethod) {
    	alPreparationSubMethods.put(ThisPreparationMethod.getMethodID(), ThisPreparationMethod);
    }

    public int getPreparationSubMethodCount() {
        return alPreparationSubMethods.size();
    }

	public int getGroupNumber() {
		return iGroupNumber;
	}

	public void setGroupNumber(int iGroupNumber) {
		this.iGroupNumber = iGroupNumber;
	}
}
