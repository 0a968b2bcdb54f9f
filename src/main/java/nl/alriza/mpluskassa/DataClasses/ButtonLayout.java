/*
 * Holds the till's button grid as a tree: an ordered list of main groups, each with subgroups,
 * which in turn hold StoreButton entries. Callers reach a button by main-group index, then
 * subgroup index, then a button index or column/row. Each index is bounds-checked here and in
 * LayoutMainGroup, and a bad index gives null or -1 instead of an exception. Grid sizes and
 * default-group settings are plain fields beside the list. Parcel data is a count followed by each
 * main group written through its own writeToParcel, in list order.
 */
package nl.alriza.mpluskassa.DataClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;

public class ButtonLayout implements Parcelable {
	/**
	 * Grid sizes start at 0 until the setters fill them. The default groups start at -1, the same
	 * value these lookups return when nothing matches.
	 */
	private int iButtonColumnCount = 0;
	private int iButtonRowCount = 0;
	private int iMainGroupColumnCount = 0;
	private int iMainGroupRowCount = 0;
	private int iSubGroupColumnCount = 0;
	private int iSubGroupRowCount = 0;
	private int iDefaultMainGroup = -1;
	private int iDefaultSubGroup = -1;
	/**
	 * A main group's position in this list is the index used by getMainGroup(long), getButton and
	 * the other index-based lookups.
	 */
	private ArrayList<LayoutMainGroup> laLayoutMainGroups;
	
	public ButtonLayout ()
	{
		laLayoutMainGroups = new ArrayList<LayoutMainGroup>();
	}
	
	/**
	 * Reads what writeToParcel wrote: a count, then that many LayoutMainGroup parcelables in the
	 * same order. A null parcel returns before the list is created, so getMainGroupCount then
	 * reports -1.
	 */
	public ButtonLayout (Parcel parcel) {
		if (parcel == null) return;
		
		int iCount = parcel.readInt();
		laLayoutMainGroups = new ArrayList<LayoutMainGroup>();
		for (int iCountMainG=0;iCountMainG<iCount;iCountMainG++)
		{
			laLayoutMainGroups.add((LayoutMainGroup) parcel.readParcelable(LayoutMainGroup.class.getClassLoader()));
		}
		
	}
	
	public void Clear ()
	{
		laLayoutMainGroups.clear();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		// The count has to come first because the Parcel constructor reads it to know how many
		// readParcelable calls to make.
		parcel.writeInt(laLayoutMainGroups.size());
		for (int iCountM=0;iCountM<laLayoutMainGroups.size();iCountM++)
		{
			parcel.writeParcelable(laLayoutMainGroups.get(iCountM), arg1);
		}
	}
	
	/**
	 * Android's Parcelable contract looks up this CREATOR to rebuild instances. It delegates to
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public ButtonLayout createFromParcel(Parcel arg0) {
			return new ButtonLayout(arg0);
		}

		@Override
		public ButtonLayout[] newArray(int arg0) {
			return new ButtonLayout[arg0];
		}
	};
	
	public void addMainGroup (LayoutMainGroup lmgLayoutMainGroup)
	{
		laLayoutMainGroups.add(lmgLayoutMainGroup);
	}
	
	/**
	 * Linear scan that returns the first group at the given grid position, so with duplicate
	 * positions the lower index wins. Example: groups at (0,0) and (1,0), query (1,0) returns 1;
	 * query (2,0) returns -1.
	 */
	public int getMainGroupIndex (int iCol, int iRow)
	{
		for (int iCountMG=0; iCountMG<laLayoutMainGroups.size(); iCountMG++)
		{
			if (laLayoutMainGroups.get(iCountMG).getColumn()==iCol
			&& laLayoutMainGroups.get(iCountMG).getRow()==iRow)
			{
				return iCountMG;
			}
		}
		return -1;
	}
	
	public LayoutMainGroup getMainGroup (int iCol, int iRow)
	{
		int iMainGroupIndex = getMainGroupIndex (iCol, iRow);
		if (iMainGroupIndex!=-1) {
			return laLayoutMainGroups.get(iMainGroupIndex);
		} else {
			return null;
		}
	}
	
	/**
	 * The id is used directly as a list index. With three groups, 2 returns the third group, while
	 * 3 or any negative value returns null.
	 */
	public LayoutMainGroup getMainGroup (long lGroupId) {
		if (lGroupId>-1) {
			if (lGroupId>=0 && lGroupId < laLayoutMainGroups.size()) {
				return laLayoutMainGroups.get ((int)lGroupId);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * After the main-group check, the subgroup and button indexes are checked by the
	 * LayoutMainGroup and subgroup it delegates to.
	 */
	public StoreButton getButton (int iMainGroup, int iSubGroup, int iButton)
	{
		if (iMainGroup>=0 && iMainGroup<laLayoutMainGroups.size())
		{
			return laLayoutMainGroups.get (iMainGroup).GetButton (iSubGroup, iButton);
		} else {
			return null;
		}
	}
	
	public StoreButton getButton (int iMainGroup, int iSubGroup, int iCol, int iRow)
	{
		if (iMainGroup>=0 && iMainGroup<laLayoutMainGroups.size())
		{
			return laLayoutMainGroups.get (iMainGroup).GetButton (iSubGroup, iCol, iRow);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns -1 for an out-of-range main group, and also when anything below throws; the
	 * exception is logged, not rethrown.
	 */
	public int getStoreButtonCount (int mgiMainGroup, int sgiSubgroupIndex)
	{
		try {
			if (mgiMainGroup>=0 && mgiMainGroup<laLayoutMainGroups.size())
			{
				return laLayoutMainGroups.get (mgiMainGroup).getStoreButtonCount (sgiSubgroupIndex);
			} else {
				return -1;
			}
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
		
		return -1;
	}
	
	/**
	 * Largest subgroup row count across all groups. It is 0 when there are no groups, and a
	 * subgroup's -1 never raises the maximum.
	 */
	public int getMaxButtonRowCount ()
	{
		int iMax = 0;
		for (int iCountMain=0; iCountMain < laLayoutMainGroups.size() ; iCountMain ++)
		{
			int iMaxLayout = laLayoutMainGroups.get(iCountMain).GetMaxButtonRowCount();
			if (iMaxLayout>iMax)
			{
				iMax = iMaxLayout;
			}
		}
		
		return iMax;
	}
	
	public int getMaxButtonColumnCount ()
	{
		int iMax = 0;
		for (int iCountMain=0; iCountMain < laLayoutMainGroups.size() ; iCountMain ++)
		{
			int iMaxLayout = laLayoutMainGroups.get(iCountMain).GetMaxButtonColumnCount();
			if (iMaxLayout>iMax)
			{
				iMax = iMaxLayout;
			}
		}
		
		return iMax;
	}
	
	/**
	 * Returns -1 when the list was never created (null parcel), so loops bounded by this count run
	 * zero times.
	 */
	public int getMainGroupCount ()
	{
		if (laLayoutMainGroups==null) return -1;
		else return laLayoutMainGroups.size();
	}
	
	/**
	 * Each loop index is passed to getMainGroup(long), so it is always in range. With no groups,
	 * or a -1 count, the result is 0.
	 */
	public int getMaxSubGroupCount ()
	{
		int iMax = 0;
		for (int iCountMainGrp =0; iCountMainGrp < getMainGroupCount() ; iCountMainGrp ++)
		{
			LayoutMainGroup lmgMainGrp = getMainGroup (iCountMainGrp);
			if (lmgMainGrp.getSubGroupCount () > iMax)
			{
				iMax = lmgMainGrp.getSubGroupCount ();
			}
		}
		
		return iMax;
	}
	
	public String getLayoutMainGroupLabel (int iIndex)
	{
		if (iIndex>=0 && iIndex<laLayoutMainGroups.size())
		{
			return laLayoutMainGroups.get (iIndex).getLabel();
		} else {
			return null;
		}
	}

	public int getLayoutMainGroupColumn (int iIndex)
	{
		if (iIndex>=0 && iIndex<laLayoutMainGroups.size())
		{
			return laLayoutMainGroups.get (iIndex).getColumn();
		} else {
			return -1;
		}
	}
	
	public int getLayoutMainGroupRow (int iIndex)
	{
		if (iIndex>=0 && iIndex<laLayoutMainGroups.size())
		{
			return laLayoutMainGroups.get (iIndex).getRow();
		} else {
			return -1;
		}
	}
	
	public int getLayoutMainGroupsCount ()
	{
		return laLayoutMainGroups.size();
	}
	
	public int getSubGroupIndex (int iMainGroupIndex, int iCol, int iRow)
	{
		if (iMainGroupIndex>=0 && iMainGroupIndex < laLayoutMainGroups.size())
		{
			return laLayoutMainGroups.get (iMainGroupIndex).getSubGroupIndex(iCol, iRow);
		} else {
			return -1;
		}
	}

	public int getButtonColumnCount() {
		return iButtonColumnCount;
	}

	public void setButtonColumnCount(int iButtonColumnCount) {
		this.iButtonColumnCount = iButtonColumnCount;
	}

	public int getButtonRowCount() {
		return iButtonRowCount;
	}

	/**
	 * Rows actually used by a subgroup, found as one more than its highest button row. Example:
	 * buttons on rows 0 and 3 give 4. The configured iButtonRowCount is returned when either index
	 * is invalid or the subgroup has no buttons, leaving iMaxRow at 0.
	 */
	public int getActiveButtonRowCount(int iMainGroupIndex, int iSubGroupIndex) {
		// A single int argument widens to long here, so this calls the index-based getMainGroup.
		LayoutMainGroup layoutMainGroup = getMainGroup(iMainGroupIndex);
		if (layoutMainGroup == null) return iButtonRowCount;

		LayoutSubGroup layoutSubGroup_ = layoutMainGroup.getSubGroup(iSubGroupIndex);
		if (layoutSubGroup_ == null) return iButtonRowCount;

		int iMaxRow = 0;
		for (int iCounterButton = 0; iCounterButton < layoutSubGroup_.GetStoreButtonCount(); iCounterButton++) {
			StoreButton storeButton = layoutSubGroup_.GetButton(iCounterButton);
			// Rows are 0-based, so adding 1 turns the highest row into a row count.
			if (storeButton.getRow() + 1 > iMaxRow) {
				iMaxRow = storeButton.getRow() + 1;
			}
		}

		if (iMaxRow > 0) {
			return iMaxRow;
		}

		return iButtonRowCount;
	}

	public void setButtonRowCount(int iButtonRowCount) {
		this.iButtonRowCount = iButtonRowCount;
	}

	public int getMainGroupColumnCount() {
		return iMainGroupColumnCount;
	}

	public void setMainGroupColumnCount(int iMainGroupColumnCount) {
		this.iMainGroupColumnCount = iMainGroupColumnCount;
	}

	public int getMainGroupRowCount() {
		return iMainGroupRowCount;
	}

	public void setMainGroupRowCount(int iMainGroupRowCount) {
		this.iMainGroupRowCount = iMainGroupRowCount;
	}

	public int getSubGroupColumnCount() {
		return iSubGroupColumnCount;
	}

	public void setSubGroupColumnCount(int iSubGroupColumnCount) {
		this.iSubGroupColumnCount = iSubGroupColumnCount;
	}

	public int getSubGroupRowCount() {
		return iSubGroupRowCount;
	}

	public void setSubGroupRowCount(int iSubGroupRowCount) {
		this.iSubGroupRowCount = iSubGroupRowCount;
	}

	public int getDefaultMainGroup() {
		return iDefaultMainGroup;
	}

	public void setDefaultMainGroup(int iDefaultMainGroup) {
		this.iDefaultMainGroup = iDefaultMainGroup;
	}

	public int getDefaultSubGroup() {
		return iDefaultSubGroup;
	}

	public void setDefaultSubGroup(int iDefaultSubGroup) {
		this.iDefaultSubGroup = iDefaultSubGroup;
	}
}
