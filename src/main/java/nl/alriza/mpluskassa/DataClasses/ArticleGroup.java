/*
 * Holds one article group's number and its preparation groups, kept in a SparseArray keyed by each
 * group's own group number. Groups come in through AddPreparationGroup or the Parcel constructor
 * and are read back by position, which follows ascending group number. The same state travels
 * through Android parcels and through Java serialization, where the array is written by hand
 * because the field is transient.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import nl.alriza.mpluskassa.util.SparseArrayStreams;

public class ArticleGroup implements Parcelable, Serializable {
	private static final long serialVersionUID = 0L;
	/* VARIABELEN */
	private int iArticleGroupID;
	private transient SparseArray<PreparationGroup> alPreparationGroups = new SparseArray<>();
	
	/**
	 * Default fields go first and the array after, so readObject must read them back in that same
	 * order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		SparseArrayStreams.write(out, alPreparationGroups);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		alPreparationGroups = SparseArrayStreams.read(in);
	}
	
	/* CONSTRUCTOR */
	public ArticleGroup(){
	}
	
	/**
	 * Groups come back under their original group numbers. Lookup by index
	 * still gives the same order.
	 */
	public ArticleGroup(Parcel in){
		// Reads the id, the count and then each group, matching the order writeToParcel uses.
		iArticleGroupID = in.readInt();
		int iPreparationGroupCount = in.readInt();

		for(int i=0;i<iPreparationGroupCount; i++){
			PreparationGroup pg = (PreparationGroup)in.readParcelable(PreparationGroup.class.getClassLoader());
			alPreparationGroups.put(pg.groupNumber, pg);
		}
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public ArticleGroup createFromParcel(Parcel source) {
			return new ArticleGroup(source);
		}

		@Override
		public ArticleGroup[] newArray(int size) {
			return new ArticleGroup[size];
		}
	};
	
	/* METHODES */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(iArticleGroupID);
		dest.writeInt(alPreparationGroups.size());
		
		for(int i=0;i<this.alPreparationGroups.size();i++){
			dest.writeParcelable(alPreparationGroups.valueAt(i), flags);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * A group whose number is already present replaces the old entry, so the count does not grow.
	 * Returns -1 for null, else 0.
	 */
	public int AddPreparationGroup(PreparationGroup pg){
		if(pg==null) return -1;
		this.alPreparationGroups.put(pg.groupNumber, pg);

		return 0;
	}
	
	public void SetiArticleGroupID(int iGroupID){
		this.iArticleGroupID = iGroupID;
	}
	
	/**
	 * SparseArray keeps its keys sorted, so after adding groups 5, 2 and 9, index 0 gives group 2
	 * and index 2 gives group 9; an index outside 0..size-1 gives null.
	 */
	public PreparationGroup GetPreparationGroupByIndex(int iIndex){
		if(iIndex<0) return null;
		if(iIndex>=this.alPreparationGroups.size()) return null;
		
		return this.alPreparationGroups.get(this.alPreparationGroups.keyAt(iIndex));
	}
	
	public int GetiArticleGroupID(){
		return this.iArticleGroupID;
	}
	
	public int GetPreparationGroupCount(){
		return this.alPreparationGroups.size();
	}
}
