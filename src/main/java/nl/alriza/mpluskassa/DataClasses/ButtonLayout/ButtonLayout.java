/*
 * Holds a grid-based button layout as a tree: main groups, each holding sub groups, each holding
 * buttons placed by column and row. Cell lookups return a group's list index, and the max helpers
 * scan the whole tree for the largest sub group sizes. The selected main group and its selected
 * sub group decide which buttons getSelectedButtonRowCount measures, and resetDefaultGroups copies
 * the default indexes into those selections. The layout passes through a Parcel by nesting each
 * level's own writeToParcel and Parcel constructor.
 */
package nl.alriza.mpluskassa.DataClasses.ButtonLayout;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ButtonLayout implements Parcelable {
    public ArrayList<LayoutMainGroup> mainGroups;
    /**
     * Index into mainGroups of the group in use; getSelectedMainGroup reads it without a bounds
     * check.
     */
    public int selectedMainGroupIndex;
    public int mainGroupColumnCount;
    public int mainGroupRowCount;
    public int subGroupColumnCount;
    public int subGroupRowCount;
    public int buttonRowCount;
    public int buttonColumnCount;
    /**
     * -1 means no default, and resetDefaultGroups then leaves every selection untouched.
     */
    public int defaultMainGroupIndex;
    /**
     * -1 leaves the main group's selectedSubGroupIndex as it is on reset.
     */
    public int defaultSubGroupIndex;
    public String name;

    public ButtonLayout() {
        this.mainGroups = new ArrayList<>();
        this.selectedMainGroupIndex = 0;

        this.mainGroupRowCount = 0;
        this.mainGroupColumnCount = 0;
        this.subGroupRowCount = 0;
        this.subGroupColumnCount = 0;
        this.buttonRowCount = 0;
        this.buttonColumnCount = 0;
        this.defaultMainGroupIndex = -1;
        this.defaultSubGroupIndex = -1;
        this.name = "";
    }

    /**
     * Rebuilds a layout from what writeToParcel wrote: a count followed by that many main groups.
     * Every field first gets the same defaults as the no-argument constructor, so a null parcel
     * yields an empty layout and fields not read here keep those defaults.
     */
    public ButtonLayout(Parcel in) {
        this.mainGroups = new ArrayList<>();
        this.selectedMainGroupIndex = 0;

        this.mainGroupRowCount = 0;
        this.mainGroupColumnCount = 0;
        this.subGroupRowCount = 0;
        this.subGroupColumnCount = 0;
        this.buttonRowCount = 0;
        this.buttonColumnCount = 0;
        this.defaultMainGroupIndex = -1;
        this.defaultSubGroupIndex = -1;
        this.name = "";

        if (in == null) {
            return;
        }

        int mainGroupCount = in.readInt();

        for (int ix = 0; ix < mainGroupCount; ix++) {
            LayoutMainGroup mainGroup = (LayoutMainGroup) in.readParcelable(LayoutMainGroup.class.getClassLoader());

            this.mainGroups.add(mainGroup);
        }
    }

    /**
     * Empties the groups and resets the selection to 0; the size settings, default indexes and
     * name keep their values.
     */
    public void clear() {
        this.mainGroups.clear();
        this.selectedMainGroupIndex = 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count must come first because the Parcel constructor reads it to know how many
        // groups follow.
        dest.writeInt(this.mainGroups.size());

        for (LayoutMainGroup mainGroup : this.mainGroups) {
            dest.writeParcelable(mainGroup, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ButtonLayout createFromParcel(Parcel in) {
            return new ButtonLayout(in);
        }

        @Override
        public ButtonLayout[] newArray(int size) {
            return new ButtonLayout[size];
        }
    };

    /**
     * Linear scan that returns the first main group at the given cell, so if two groups share a
     * cell the earlier one in the list wins.
     */
    public int getMainGroupIndex(int column, int row) {
        int idx;
        LayoutMainGroup mainGroup;

        for (idx = 0; idx < this.mainGroups.size(); idx++) {
            mainGroup = this.mainGroups.get(idx);

            if (mainGroup.column == column && mainGroup.row == row) {
                return idx;
            }
        }

        return -1;  // Not found
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException when selectedMainGroupIndex is outside the
     * list, including when mainGroups is empty.
     */
    public LayoutMainGroup getSelectedMainGroup() {
        return this.mainGroups.get(this.selectedMainGroupIndex);
    }

    /**
     * Compares by reference, so a distinct group with the same contents is not treated as
     * selected.
     */
    public boolean isSelectedMainGroup(LayoutMainGroup mainGroup) {
        return this.getSelectedMainGroup() == mainGroup;
    }

    /**
     * Largest rowCount of any sub group in any main group, 0 when there are none; main groups
     * whose tallest sub groups have 4 and 6 rows give 6.
     */
    public int getMaxButtonRowCount() {
        int result = 0;

        for (LayoutMainGroup mainGroup : this.mainGroups) {
            int buttonRowCount = mainGroup.getMaxButtonRowCount();

            if (buttonRowCount > result) {
                result = buttonRowCount;
            }
        }

        return result;
    }

    /**
     * Same scan as for rows, using columnCount.
     */
    public int getMaxButtonColumnCount() {
        int result = 0;

        for (LayoutMainGroup mainGroup : this.mainGroups) {
            int buttonColumnCount = mainGroup.getMaxButtonColumnCount();

            if (buttonColumnCount > result) {
                result = buttonColumnCount;
            }
        }

        return result;
    }

    /**
     * Counts sub groups per main group, not in total: main groups with 2 and 5 sub groups give 5.
     */
    public int getMaxSubGroupCount() {
        int result = 0;

        for (LayoutMainGroup mainGroup : this.mainGroups) {
            int subGroupCount = mainGroup.subGroups.size();

            if (subGroupCount > result) {
                result = subGroupCount;
            }
        }

        return result;
    }

    /**
     * An out-of-range main group index gives -1; otherwise the main group's own lookup decides,
     * which also gives -1 for negative or unmatched cells.
     */
    public int getSubGroupIndex(int currentMainGroupIndex, int column, int row) {
        LayoutMainGroup mainGroup;

        if (currentMainGroupIndex < 0 || currentMainGroupIndex >= this.mainGroups.size()) {
            return -1;
        }

        mainGroup = this.mainGroups.get(currentMainGroupIndex);

        return mainGroup.getSubGroupIndex(column, row);
    }

    // Get the maximum number of button rows in the current (selected) mainGroup/subGroup
    public int getSelectedButtonRowCount() {
        LayoutMainGroup currentMainGroup;
        LayoutSubGroup currentSubGroup;

        // The isEmpty guard is needed because getSelectedMainGroup would throw on an empty list;
        // with no group or no sub group the configured buttonRowCount is the fallback.
        currentMainGroup = this.mainGroups.isEmpty() ? null : this.getSelectedMainGroup();
        if (currentMainGroup == null) {
            return this.buttonRowCount;
        }

        currentSubGroup = currentMainGroup.getSelectedSubGroup();
        if (currentSubGroup == null) {
            return this.buttonRowCount;
        }

        // The row count is the highest zero-based row plus one: buttons on rows 0 and 2 give 3. A
        // sub group without buttons gives 0, not the fallback.
        int maxRow = 0;
        for (LayoutButton layoutButton : currentSubGroup.layoutButtons) {
            if (layoutButton.row+1 > maxRow) {
                maxRow = layoutButton.row+1;
            }
        }
        return maxRow;
    }

    /**
     * Does nothing when no default main group is set. The default sub group index is written into
     * whichever main group the default main index selects, and only when it is 0 or more.
     */
    public void resetDefaultGroups() {
        if (this.defaultMainGroupIndex < 0) {
            return;
        }
        this.selectedMainGroupIndex = this.defaultMainGroupIndex;

        LayoutMainGroup selectMainGroup = this.getSelectedMainGroup();
        if (selectMainGroup != null && this.defaultSubGroupIndex >= 0) {
            selectMainGroup.selectedSubGroupIndex = this.defaultSubGroupIndex;
        }
    }

    /**
     * Collects all unique article numbers for buttons that have showAvailableStock or isDayStockArticle enabled.
     */
    public Set<Long> collectStockArticleNumbers() {
        // Walks every button of every group; the set drops repeated article numbers, so an article
        // on several buttons appears once.
        Set<Long> result = new HashSet<>();
        for (LayoutMainGroup mainGroup : this.mainGroups) {
            for (LayoutSubGroup subGroup : mainGroup.subGroups) {
                for (LayoutButton button : subGroup.layoutButtons) {
                    if (button.showAvailableStock || button.isDayStockArticle) {
                        result.add(button.articleNumber);
                    }
                }
            }
        }
        return result;
    }
}
