/*
 * Serves three pager pages and keeps a list, indexed by page position, of the fragment instances
 * the pager actually attaches, so other code can reach them by index. getItem builds a new page
 * only when the FragmentPagerAdapter needs one, while instantiateItem records whatever instance
 * the superclass returns. A string stored by setNotification is pushed to each recorded page that
 * implements NotificationPusherInterface when notifyDataSetChanged runs, so the string must be set
 * before that call.
 */
package nl.alriza.mpluskassa.FragmentPagerAdapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Fragments.OverviewFragment;
import nl.alriza.mpluskassa.Fragments.PLUFragment;
import nl.alriza.mpluskassa.Fragments.ShowArticlesFragment;
import nl.alriza.mpluskassa.Interfaces.NotificationPusherInterface;

public class ArticleSelectionScreen_MainViewPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Slot i holds the fragment last instantiated for page i; the list stays empty until the pager
	 * builds its first page.
	 */
	private ArrayList<Fragment> Fragments = new ArrayList<Fragment>();
	private boolean bInitialized;
	private String strNotification;

	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();

		// Null slots fail the instanceof test and are skipped; every other page that can take
		// pushes gets the stored string, which is null if setNotification was never called.
		for (Fragment fragment : Fragments) {
			if (fragment instanceof NotificationPusherInterface)
				((NotificationPusherInterface) fragment).Push(strNotification);
		}
	}

	public void setNotification(final String strNotification_)
	{
		try {
			strNotification = strNotification_;
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
	}

	public ArticleSelectionScreen_MainViewPagerAdapter(FragmentManager fm)
	{
		super(fm);

		try {
			bInitialized = false;
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Fragment fragment = null;

		try {
			// The superclass can hand back an already attached fragment instead of a fresh one
			// from getItem, so the returned instance is the one recorded.
			fragment = (Fragment)super.instantiateItem(container, position);
			// The list slot equals the page position; slots of pages not yet instantiated hold null.
			while (Fragments.size() <= position)
				Fragments.add(null);
			Fragments.set(position, fragment);
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
		}

		return fragment;
	}

	/**
	 * Get fragment at index
	 * @param iArticleOrderedIdx : index
	 * @return fragment
	 */
	public Fragment GetFragmentByIndex(int iArticleOrderedIdx)
	{
		Fragment objFragment = null;

		try {
			// An index outside the filled list is logged and yields null instead of an exception
			// reaching the caller.
			if (iArticleOrderedIdx < 0 || iArticleOrderedIdx >= Fragments.size())
				throw new Exception("iArticleOrderedIdx < 0 || iArticleOrderedIdx >= Fragments.size()");

			objFragment = Fragments.get(iArticleOrderedIdx);
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
			objFragment = null;
		}

		return objFragment;
	}

	@Override
	public Fragment getItem(int i)
	{
		Fragment objFragment = null;

		switch (i)
		{
			case 0:
				objFragment = new ShowArticlesFragment();
			break;

			case 1:
				// Only page 1 is given a reference to this adapter; pages 0 and 2 are built
				// without arguments.
				objFragment = new OverviewFragment();
				((OverviewFragment)objFragment).setMainViewPagerAdapter(this);
			break;

			case 2:
				objFragment = new PLUFragment();
			break;

			// Any position other than 0, 1 or 2 returns null.
			default:
				System.out.println("Exception in ArticleSelectionScreen_MainViewPagerAdapter->getItem(): no such Fragment");
			break;
		}

		return objFragment;
	}

	@Override
	public int getCount()
	{
		return 3;
	}

	/**
	 *
	 * @return 0-th fragment as ArticleSelectionScreen_Fragment, null on error
	 */
	public ShowArticlesFragment getArticleSelectionScreen_Fragment()
	{
		try {
			// Returns null after logging if no page has been recorded yet (empty list) or slot 0
			// holds another fragment type.
			return (ShowArticlesFragment)Fragments.get(0);
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
			return null;
		}
	}

	/**
	 *
	 * @return 1-th fragment as OrderedArticlesOverview_Fragment, null on error
	 */
	private Fragment GetOrderedArticlesOverview_Fragment()
	{
		try {
			return Fragments.get(1);
		} catch (Exception ex) {
			SettingsDatabase.INSTANCE.logStacktrace(ex);
			return null;
		}
	}
}
