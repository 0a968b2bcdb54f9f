/*
 * One main group of the button layout: a label, its column/row in the main-group grid, a set of
 * colours and an ordered list of subgroups. Most methods take a subgroup index, check it against
 * the list and forward to that LayoutSubGroup, returning -1 or null instead of throwing on a bad
 * index. Setting the normal colour also recomputes a darker shade, so the two stay in step. Parcel
 * data follows one fixed field order, ending with the subgroup count and the subgroups themselves.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Hulpfuncties;

public class LayoutMainGroup implements Parcelable, Serializable
{
	/**
	 * Fixed so that serialized instances stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID=0L;

	private String strLabel;
	private int iColumn;
	private int iRow;
	private int iColorNormal;
	/**
	 * Never set directly; setColorNormal derives it. It is not written to the parcel, because the
	 * Parcel constructor recomputes it through setColorNormal.
	 */
	private int iColorNormalDarker;
	private int iColorPressed;
	private int iColorDown;
	private ArrayList<LayoutSubGroup> alLayoutSubGroups;
	/**
	 * Index of the chosen subgroup, starting at 0. It is not part of the parcel data, so a copy
	 * rebuilt from a Parcel starts again at 0.
	 */
	private int iSelectedSubGroup=0;
	
	public LayoutMainGroup ()
	{
		strLabel = "";
		iColumn = 0;
		iRow = 0;
		// Going through the setter keeps iColorNormalDarker in step with the normal colour.
		setColorNormal (0);
		iColorPressed = 0;
		iColorDown = 0;
		alLayoutSubGroups = new ArrayList<LayoutSubGroup>();
	}
	
	public LayoutMainGroup (String strGroupLabel, int iGroupColumn, int iGroupRow, int iGroupColorNormal, int iGroupColorPressed, int iGroupColorDown)
	{
		strLabel = strGroupLabel;
		iColumn = iGroupColumn;
		iRow = iGroupRow;
		setColorNormal (iGroupColorNormal);
		iColorPressed = iGroupColorPressed;
		iColorDown = iGroupColorDown;
		alLayoutSubGroups = new ArrayList<LayoutSubGroup>();
	}
	
	/**
	 * Read order has to match writeToParcel exactly: label, column, row, normal, pressed and down
	 * colours, subgroup count, then the subgroups. Any mismatch shifts every later value.
	 */
	public LayoutMainGroup (Parcel parcel)
	{
		strLabel = parcel.readString();
		iColumn = parcel.readInt();
		iRow = parcel.readInt();
		setColorNormal(parcel.readInt());
		iColorPressed = parcel.readInt();
		iColorDown = parcel.readInt();
		int iCount = parcel.readInt();
		
		alLayoutSubGroups = new ArrayList<LayoutSubGroup>();
		for (int iCountSubG=0;iCountSubG<iCount;iCountSubG++)
		{
			alLayoutSubGroups.add((LayoutSubGroup)parcel.readParcelable(LayoutSubGroup.class.getClassLoader()));
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int iFlags) {
		// A null label is replaced by an empty string before writing. This changes the field
		// itself, not just the written value.
		if (strLabel==null) strLabel=new String("");
		parcel.writeString(strLabel);
		parcel.writeInt(iColumn);
		parcel.writeInt(iRow);
		parcel.writeInt(iColorNormal);
		parcel.writeInt(iColorPressed);
		parcel.writeInt(iColorDown);
		parcel.writeInt(alLayoutSubGroups.size());
		for (int iCountSubG=0;iCountSubG<alLayoutSubGroups.size();iCountSubG++)
		{
			parcel.writeParcelable(alLayoutSubGroups.get(iCountSubG), iFlags);
		}
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public LayoutMainGroup createFromParcel(Parcel arg0) {
			return new LayoutMainGroup(arg0);
		}
		
		@Override
		public LayoutMainGroup[] newArray(int arg0) {
			return new LayoutMainGroup[arg0];
		}
	};
	
	
	/**
	 * Largest row count among the subgroups, or 0 when there are none. Because the loop index is
	 * always valid, the -1 result of getSubGroupRowCount never occurs here.
	 */
	public int GetMaxButtonRowCount ()
	{
		int iMax = 0;
		for (int iCountSub=0; iCountSub < getSubGroupCount() ; iCountSub ++)
		{
			int iMaxSub = getSubGroupRowCount (iCountSub);
			if (iMaxSub > iMax)
			{
				iMax = iMaxSub;
			}
		}
		
		return iMax;
	}
	
	public int GetMaxButtonColumnCount ()
	{
		int iMax = 0;
		for (int iCountSub = 0; iCountSub < getSubGroupCount() ; iCountSub ++)
		{
			int iMaxSub = getSubGroupColumnCount (iCountSub);
			if (iMaxSub > iMax)
			{
				iMax = iMaxSub;
			}
		}
		
		return iMax;
	}
	
	/**
	 * Returns -1 for an index outside the subgroup list.
	 */
	public int getSubGroupColumnCount (int iSubGroupIndex)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get(iSubGroupIndex).getColumnCount();
		} else {
			return -1;
		}
	}
	
	public int getSubGroupRowCount (int iSubGroupIndex)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get (iSubGroupIndex).getRowCount();
		} else {
			return -1;
		}
	}
	
	public int getRow() {
		return iRow;
	}
	
	public void setRow(int iRow) {
		this.iRow = iRow;
	}
	
	public int getColumn() {
		return iColumn;
	}
	
	public void setColumn(int iColumn) {
		this.iColumn = iColumn;
	}
	
	public String getLabel() {
		// Builds a fresh String by concatenation, so the caller never shares this object and the
		// result is never null.
		return new String(""+strLabel);
	}
	
	public void setLabel(String strLabel) {
		// A null argument leaves the current label unchanged. Otherwise a separate copy is stored.
		if (strLabel==null) return;
		this.strLabel = new String(strLabel);
	}
	
	/**
	 * Appends at the end, so the new subgroup's index equals the previous count. The result is
	 * always 0.
	 */
	public int addSubGroup (LayoutSubGroup lsgLayoutSubGroup)
	{
		alLayoutSubGroups.add(lsgLayoutSubGroup);
		return 0;
	}
	
	/**
	 * Removing a subgroup shifts every later one down by one. Any index held elsewhere, such as
	 * iSelectedSubGroup, that pointed past it now refers to a different subgroup.
	 */
	public int removeSubGroup (int iSubGroupIndex)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			alLayoutSubGroups.remove(iSubGroupIndex);
			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * Returns -1 for a bad index, and also when the subgroup call throws; the exception is only
	 * logged.
	 */
	public int getStoreButtonCount (int sgiSubgroupIndex)
	{
		try {
			if (sgiSubgroupIndex>=0 && sgiSubgroupIndex < alLayoutSubGroups.size())
			{
				return alLayoutSubGroups.get(sgiSubgroupIndex).iGetStoreButtonCount ();
			} else {
				return -1;
			}
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
		return -1;
	}
	
	public LayoutSubGroup getSubGroup (int sgiSubgroupIndex)
	{
		if (sgiSubgroupIndex>=0 && sgiSubgroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get(sgiSubgroupIndex);
		} else {
			return null;
		}
	}
	
	/**
	 * Negative coordinates are rejected before the scan. Otherwise the first subgroup at that
	 * column and row wins. Example: subgroups at (0,0) and (0,1), query (0,1) returns 1.
	 */
	public int getSubGroupIndex (int iColumn, int iRow)
	{
		if (iRow<0 || iColumn<0)return -1;
		for (int iCountSub=0;iCountSub<alLayoutSubGroups.size();iCountSub++)
		{
			if (alLayoutSubGroups.get (iCountSub).getColumn()==iColumn
			&& alLayoutSubGroups.get (iCountSub).getRow()==iRow)
			{
				return iCountSub;
			}
		}
		
		return -1;
	}
	
	public LayoutSubGroup GetSubGroup (int iColumn, int iRow)
	{
		int iSubGroupIndex = getSubGroupIndex (iColumn, iRow);
		if (iSubGroupIndex!=-1)
		{
			return alLayoutSubGroups.get(iSubGroupIndex);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns -1 when the list is null, so loops that use this as their bound do not run.
	 */
	public int getSubGroupCount ()
	{
		if (alLayoutSubGroups==null) return -1;
		else return alLayoutSubGroups.size();
	}
	
	public String GetSubGroupCaption (int iSubGroupIndex)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get(iSubGroupIndex).getCaption();
		} else {
			return null;
		}
	}
	
	public int SetSubGroupCaption (int iSubGroupIndex, String newCaption)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * These colour setters return 0 on success and -1 for a bad index; the matching getters return
	 * the colour, or -1 for a bad index.
	 */
	public int SetSubGColorNormal (int iSubGroupIndex, int iColorNormal)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			alLayoutSubGroups.get(iSubGroupIndex).setColorNormal(iColorNormal);
			return 0;
		} else {
			return -1;
		}
	}
	
	public int SetSubGColorPressed (int iSubGroupIndex, int iColorPressed)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			alLayoutSubGroups.get(iSubGroupIndex).setColorPressed(iColorPressed);
			return 0;
		} else {
			return -1;
		}
	}
	
	public int SetSubGColorDown (int iSubGroupIndex, int iColorDown)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			alLayoutSubGroups.get(iSubGroupIndex).setColorDown(iColorDown);
			return 0;
		} else {
			return -1;
		}
	}
	
	public int GetSubGColorNormal (int iSubGroupIndex)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get(iSubGroupIndex).getColorNormal();
		} else {
			return -1;
		}
	}
	
	public int GetSubGColorPressed (int iSubGroupIndex)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get(iSubGroupIndex).getColorPressed();
		} else {
			return -1;
		}
	}
	
	public int GetSubGColorDown (int iSubGroupIndex)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get(iSubGroupIndex).getColorDown();
		} else {
			return -1;
		}
	}
	
	/**
	 * Subgroup first, then button. The button index is checked by the LayoutSubGroup.
	 */
	public StoreButton GetButton (int iSubGroupIndex, int iStoreButtonIndex)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get(iSubGroupIndex).GetButton (iStoreButtonIndex);
		} else {
			return null;
		}
	}
	
	public StoreButton GetButton (int iSubGroupIndex, int iColumn, int iRow)
	{
		if (iSubGroupIndex>=0 && iSubGroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get(iSubGroupIndex).getButton(iColumn, iRow);
		} else {
			return null;
		}
	}
	
	/**
	 * The button index comes before the subgroup index here and in the related get/set methods
	 * below, the reverse of GetButton.
	 */
	public int getStoreButtonDown (int siStoreButtonIndex, int sgiSubgroupIndex)
	{
		if (sgiSubgroupIndex>=0 && sgiSubgroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get(sgiSubgroupIndex).getStoreButtonDown(siStoreButtonIndex);
		} else {
			return -1;
		}
	}
	
	public int setStoreButtonDown (int siStoreButtonIndex, int sgiSubgroupIndex, int newStoreButtonDown)
	{
		if (sgiSubgroupIndex>=0 && sgiSubgroupIndex < alLayoutSubGroups.size())
		{
			alLayoutSubGroups.get(sgiSubgroupIndex).setStoreButtonDown(siStoreButtonIndex, newStoreButtonDown);
			return 0;
		} else {
			return -1;
		}
	}
	
	public int getStoreButtonPressed (int siStoreButtonIndex, int sgiSubgroupIndex)
	{
		if (sgiSubgroupIndex>=0 && sgiSubgroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get(sgiSubgroupIndex).getStoreButtonPressed(siStoreButtonIndex);
		} else {
			return -1;
		}
	}
	
	public int setStoreButtonPressed (int siStoreButtonIndex, int sgiSubgroupIndex, int newStoreButtonPressed)
	{
		if (sgiSubgroupIndex>=0 && sgiSubgroupIndex < alLayoutSubGroups.size())
		{
			alLayoutSubGroups.get(sgiSubgroupIndex).setStoreButtonPressed(siStoreButtonIndex, newStoreButtonPressed);
			return 0;
		} else {
			return -1;
		}
	}
	
	public int getStoreButtonNormal (int siStoreButtonIndex, int sgiSubgroupIndex)
	{
		// Returns -1 both when the subgroup list is null and when the index is out of range.
		if (alLayoutSubGroups==null) return -1;
		if (sgiSubgroupIndex>=0 && sgiSubgroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get(sgiSubgroupIndex).getStoreButtonNormal(siStoreButtonIndex);
		} else {
			return -1;
		}
	}
	
	public int setStoreButtonNormal (int siStoreButtonIndex, int sgiSubgroupIndex, int newStoreButtonNormal)
	{
		if (sgiSubgroupIndex>=0 && sgiSubgroupIndex < alLayoutSubGroups.size())
		{
			alLayoutSubGroups.get(sgiSubgroupIndex).setStoreButtonNormal(siStoreButtonIndex, newStoreButtonNormal);
			return 0;
		} else {
			return -1;
		}
	}
	
	public int getStoreButtonRow (int siStoreButtonIndex, int sgiSubgroupIndex)
	{
		if (sgiSubgroupIndex>=0 && sgiSubgroupIndex < alLayoutSubGroups.size())
		{
			return alLayoutSubGroups.get(sgiSubgroupIndex).getStoreButtonRow(siStoreButtonIndex);
		} else {
			return -1;
		}
	}

	public int getColorDown() {
		return iColorDown;
	}

	public void setColorDown(int iColorDown) {
		this.iColorDown = iColorDown;
	}

	public int getColorPressed() {
		return iColorPressed;
	}

	public void setColorPressed(int iColorPressed) {
		this.iColorPressed = iColorPressed;
	}

	public int getColorNormal() {
		return iColorNormal;
	}

	public int getColorNormalDarker () {
		return iColorNormalDarker;
	}

	/**
	 * Each call recomputes the darker shade through Hulpfuncties.getDarkerColor, so
	 * getColorNormalDarker always matches the last normal colour set.
	 */
	public void setColorNormal(int iColorNormal) {
		this.iColorNormal = iColorNormal;
		iColorNormalDarker = Hulpfuncties.getDarkerColor(iColorNormal);
	}

	public int getSelectedSubGroup() {
		return iSelectedSubGroup;
	}

	/**
	 * Stored without a range check, so any int is accepted, including ones outside the subgroup
	 * list.
	 */
	public void setSelectedSubGroup(int iSelectedSubGroup) {
		this.iSelectedSubGroup = iSelectedSubGroup;
	}
}
