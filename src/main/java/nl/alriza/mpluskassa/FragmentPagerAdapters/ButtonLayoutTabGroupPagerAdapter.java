/*
 * Supplies one ButtonLayoutFragment page for each tab in a ButtonLayoutTabGroup, titled by that
 * tab's effective layout name. The pager asks getCount for the number of pages and calls getItem
 * only when it has no fragment for a position. Each created page gets its tab index as an
 * argument, so it can find its layout again after the fragment manager rebuilds it without the
 * layout reference.
 */
package nl.alriza.mpluskassa.FragmentPagerAdapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import nl.alriza.mpluskassa.DataClasses.ButtonLayout.ButtonLayout;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.ButtonLayoutTabGroup;
import nl.alriza.mpluskassa.Fragments.ButtonLayoutFragment;

public class ButtonLayoutTabGroupPagerAdapter extends FragmentPagerAdapter
{
    private final ButtonLayoutTabGroup tabGroup;

    public ButtonLayoutTabGroupPagerAdapter(FragmentManager fm, ButtonLayoutTabGroup tabGroup)
    {
        // With this behaviour only the visible page is resumed; other pages are held at STARTED. A
        // page's onResume/onPause therefore runs as the user swipes.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.tabGroup = tabGroup;
    }

    @NonNull
    @Override
    public Fragment getItem(int position)
    {
        // The layout is passed directly for this instance. The tab index is also stored below
        // because a recreated fragment comes back through the no-argument constructor and must
        // look its layout up again.
        ButtonLayoutFragment fragment = new ButtonLayoutFragment(tabGroup.getTab(position).effectiveLayout);
        Bundle args = new Bundle();
        args.putInt("tabIndex", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount()
    {
        return tabGroup.getCount();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position)
    {
        ButtonLayout layout = tabGroup.getTab(position).effectiveLayout;
        // A tab without an effective layout gets a null title rather than an exception.
        return layout == null ? null : layout.name;
    }
}
