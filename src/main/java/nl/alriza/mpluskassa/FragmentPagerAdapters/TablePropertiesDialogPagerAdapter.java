/*
 * Supplies the two pages of the table properties popup to a pager: a position is turned into a
 * page enum by ordinal, getItem builds a new fragment for that page and getPageTitle fetches its
 * localized tab label through SettingsDatabase. getCount follows the enum's length, so adding a
 * constant adds a page.
 */
package nl.alriza.mpluskassa.FragmentPagerAdapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Fragments.NumberOfGuestsFragment;
import nl.alriza.mpluskassa.Fragments.TableDescriptionFragment;
import nl.alriza.mpluskassa.R;

/**
 * Pages of the table properties popup. Both pages report their input to the hosting activity
 * through TablePropertiesPopupInterface.
 */
public class TablePropertiesDialogPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Declaration order fixes the page position: page i is TablePropertiesDialogPages.values()[i].
     */
    public enum TablePropertiesDialogPages
    {
        NUMBER_OF_GUESTS,
        TABLE_DESCRIPTION
    }

    public TablePropertiesDialogPagerAdapter(FragmentManager fm)
    {
        // With this behavior only the page on screen is resumed; the other page is held at
        // STARTED.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * The inverse of values()[position]: TABLE_DESCRIPTION gives 1, so reordering the enum moves
     * the pages and their titles together.
     */
    public static int enumToIdx(TablePropertiesDialogPages page)
    {
        return page.ordinal();
    }

    @NonNull
    @Override
    public Fragment getItem(int position)
    {
        // A position outside 0 to getCount() - 1 would throw ArrayIndexOutOfBoundsException here.
        TablePropertiesDialogPages page = TablePropertiesDialogPages.values()[position];

        switch(page)
        {
            case TABLE_DESCRIPTION:
            {
                return new TableDescriptionFragment();
            }
            case NUMBER_OF_GUESTS:
            // The default branch gives every path a return; NUMBER_OF_GUESTS is its only enum
            // value today.
            default:
            {
                return new NumberOfGuestsFragment();
            }
        }
    }

    @Override
    public int getCount()
    {
        return TablePropertiesDialogPages.values().length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position)
    {
        TablePropertiesDialogPages page = TablePropertiesDialogPages.values()[position];

        switch(page)
        {
            case NUMBER_OF_GUESTS:
            {
                return SettingsDatabase.INSTANCE.getString(R.string.guests);
            }
            case TABLE_DESCRIPTION:
            {
                return SettingsDatabase.INSTANCE.getString(R.string.table_description);
            }
        }

        // Reached only by an enum constant with no case above, which then gets an empty title.
        return "";
    }
}
