/*
 * Holds an article group ID and its preparation groups, kept in a SparseArray keyed by each
 * group's number, so a later group with the same number replaces the earlier one. Two persistence
 * routes exist. Parcelable writes the ID, the count and each group. Java serialization writes the
 * default fields followed by the sparse array through SparseArrayStreams.
 */
package com.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import nl.alriza.mpluskassa.util.SparseArrayStreams;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ArticleGroup implements Parcelable, Serializable{
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ArticleGroup createFromParcel(Parcel in) {
            return new ArticleGroup(in);
        }

        public ArticleGroup[] newArray(int size) {
            return new ArticleGroup[size];
        }
    };

    private static final long serialVersionUID = 0;
    private int iArticleGroupID;
    /**
     * Transient so default serialization skips it; writeObject and readObject carry it instead.
     */
    private transient SparseArray<PreparationGroup> alPreparationGroups = new SparseArray<>();

    private void writeObject(ObjectOutputStream ObjectOut) throws IOException {
        ObjectOut.defaultWriteObject();
        SparseArrayStreams.write(ObjectOut, alPreparationGroups);
    }

    /**
     * Field initializers do not run during deserialization, so without this assignment the array
     * would be null. Reads must follow the write order.
     */
    private void readObject(ObjectInputStream ObjectIn) throws IOException, ClassNotFoundException {
        ObjectIn.defaultReadObject();
        alPreparationGroups = SparseArrayStreams.read(ObjectIn);
    }

    public ArticleGroup() {

    }

    /**
     * Read order must mirror writeToParcel: ID, then count, then each group. Groups read back are
     * keyed by their group number.
     */
    public ArticleGroup(Parcel ParcelIn) {
        iArticleGroupID = ParcelIn.readInt();

        int iTotal = ParcelIn.readInt();

        for (int iCount = 0; iCount < iTotal; iCount++) {
            PreparationGroup ThisGroup = ParcelIn.readParcelable(PreparationGroup.class.getClassLoader());
            alPreparationGroups.put(ThisGroup.getGroupNumber(), ThisGroup);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel ParcelOut, int iFlags) {
        ParcelOut.writeInt(iArticleGroupID);

        ParcelOut.writeInt(alPreparationGroups.size());

        // Index order is ascending key order, so groups are written sorted by group number.
        for (int iCount = 0; iCount < alPreparationGroups.size(); iCount++) {
            ParcelOut.writeParcelable(alPreparationGroups.valueAt(iCount), iFlags);
        }
    }

    /**
     * Returns -1 for null and 0 otherwise.
     */
    public int AddPreparationGroup(PreparationGroup ThisPreparationGroup) {
        if (ThisPreparationGroup == null) {
            return -1;
        } else {
            alPreparationGroups.put(ThisPreparationGroup.getGroupNumber(), ThisPreparationGroup);

            return 0;
        }
    }

    /**
     * The index is a position in key order, not a group number: with groups 7 and 3 added, index 0
     * returns group 3. Out of range gives null.
     */
    public PreparationGroup GetPreparationGroupByIndex(int iIndex) {
        if ((iIndex < 0) || (iIndex >= alPreparationGroups.size())) {
            return null;
        } else {
            return alPreparationGroups.get(alPreparationGroups.keyAt(iIndex));
        }
    }

    public int GetiArticleGroupID() {
        return iArticleGroupID;
    }

    public void SetiArticleGroupID(int iID) {
        iArticleGroupID = iID;
    }

    public int GetPreparationGroupCount() {
        return alPreparationGroups.size();
    }
}
