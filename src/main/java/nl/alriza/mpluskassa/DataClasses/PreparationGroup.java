/*
 * Groups preparation methods under a group number and name, keyed by each method's ID, and moves
 * that set between components either as an Android Parcel or as a Java serialized stream. The
 * SparseArray is transient, so the custom writeObject/readObject pair writes and restores it with
 * SparseArrayStreams after the default fields. Callers fill the group with addPreparationMethod
 * and read it back by ID or by position.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.util.SparseArrayStreams;

public class PreparationGroup implements Parcelable, Serializable 
{
	private static final long serialVersionUID = 0L;
	
	public int groupNumber = -1;
	public String groupName;
	
	/**
	 * Keyed by preparation method ID. A SparseArray keeps its keys in ascending order, so
	 * index-based access walks the methods in order of ID.
	 */
	private transient SparseArray<PreparationMethod> preparationMethods = new SparseArray<PreparationMethod>();
	
	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		out.defaultWriteObject();
		SparseArrayStreams.write( out, preparationMethods );
	}

	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		preparationMethods = SparseArrayStreams.read( in );
	}

	public PreparationGroup() 
	{
		
	}
	
	public PreparationGroup(int iGroupNumber, String strGroupName)
	{
		this.groupNumber = iGroupNumber;
		this.groupName = strGroupName;
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
	{
		public PreparationGroup createFromParcel(Parcel in) 
		{
			return new PreparationGroup(in);
		}

		public PreparationGroup[] newArray(int size) 
		{
			return new PreparationGroup[size];
		}
	};
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them: number, name, method count,
	 * then each method. On any exception the failure is logged and the object keeps whatever was
	 * read up to that point.
	 */
	public PreparationGroup(Parcel source) 
	{
		try
		{
			groupNumber = source.readInt();
			groupName = source.readString();
			preparationMethods = new SparseArray<PreparationMethod>();
			
			int iPreparationMethodsCount = source.readInt();
			
			for(int i = 0; i < iPreparationMethodsCount; i++)
			{
				PreparationMethod method = source.readParcelable(PreparationMethod.class.getClassLoader());
        	
				preparationMethods.put(method.getPreparationMethodId(), method);
			}
		}
		catch(Exception e)
		{
			SettingsDatabase.INSTANCE.logStacktrace(e);
		}
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(groupNumber);
		dest.writeString(groupName);
		
		dest.writeInt(preparationMethods.size());
		
		for(int i = 0; i < preparationMethods.size(); i++)
		{
			dest.writeParcelable(preparationMethods.valueAt(i), flags);
		}
	}
	
	public PreparationMethod getPreparationMethodByIndex(int iIndex)
	{
		try
		{
			// Resolves the position to a key first. An out-of-range index throws inside the try,
			// so the failure is logged and null is returned.
			return preparationMethods.get(preparationMethods.keyAt(iIndex));
		}
		catch(Exception e)
		{
			SettingsDatabase.INSTANCE.logStacktrace(e);
			return null;
		}
	}
	
	public PreparationMethod getPreparationMethodById(int iID)
	{
		try
		{
			return preparationMethods.get(iID);
		}
		catch(Exception e)
		{
			SettingsDatabase.INSTANCE.logStacktrace(e);
			return null;
		}
	}
	
	public void addPreparationMethod(PreparationMethod method)
	{
		// A second method with the same ID replaces the first one.
		preparationMethods.put(method.getPreparationMethodId(), method);
	}
	
	public int getPreparationMethodsCount()
	{
		return preparationMethods.size();
	}
	
	public boolean hasPreparationMethods()
	{
		return getPreparationMethodsCount() > 0;
	}
}
