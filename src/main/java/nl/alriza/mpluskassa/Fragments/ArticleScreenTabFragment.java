/*
 * Shows two tab buttons on the article screen and tracks which of two states is active in
 * mTabState: ordered-articles overview or article selection. A click first takes the interface
 * lock through TryAndSetInterfaceLock, which wraps the CustomFragment lock. It then saves the
 * chosen state to SettingsDatabase and calls the matching goto method.
 * UpdateArticleScreen_LastArtOrdered parses a tab-separated line and passes it on, reformatted, to
 * a ShowArticlesFragment that it finds by tag in the fragment manager. Exceptions are logged to
 * SettingsDatabase rather than thrown.
 */
package nl.alriza.mpluskassa.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.math.BigDecimal;

import nl.alriza.mpluskassa.CustomWidgets.CustomFragment;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class ArticleScreenTabFragment extends CustomFragment {
    private static final int OrderedArticlesOverview_State = 1;
    private static final int ArticleSelectionScreen_State = 2;
    /**
     * Starts at 0, which matches neither state, so the first call to either goto method always
     * changes it.
     */
    private int mTabState;

    /**
     * UpdateArticleScreen_LastArtOrdered, and the article selection case of the lock method, look
     * up fragments by this value, "OVERVIEW_SCREEN", whatever the field name says.
     */
    private final String strArticleSelectionScreen_TAG = "OVERVIEW_SCREEN";
    private final String strOverviewScreen_TAG = "ARTICLE_SELECTION_SCREEN";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        try {
            view = inflater.inflate(R.layout.activity_article_screen_tab_fragment, container, false);

            // Releases any held interface lock before the tab listeners are attached, so the first
            // tab click can take it.
            ClearInterfaceLock();

            Button cmdArticleTab = (Button) view.findViewById(R.id.Act_ArticleScreen_TabFragment_ArticleTab);
            Button cmdOverviewTab = (Button) view.findViewById(R.id.Act_ArticleScreen_TabFragment_OverviewTab);

            cmdArticleTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click is ignored while the lock is held. The state is saved before
                    // switching, so the stored tab always follows the last accepted click.
                    if(TryAndSetInterfaceLock()) {
                        SettingsDatabase.INSTANCE.setSelectedTab_ArtScreen(ArticleSelectionScreen_State);
                        gotoArticleSelectionScreen();
                    }
                }
            });

            cmdOverviewTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TryAndSetInterfaceLock()) {
                        SettingsDatabase.INSTANCE.setSelectedTab_ArtScreen(OrderedArticlesOverview_State);
                        gotoOrderedArticlesOverview();
                    }
                }
            });
        } catch(Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }

        // Null if inflation failed, because the catch only logs.
        return view;
    }

    public void gotoArticleSelectionScreen() {
        try {
            // Clicking the tab that is already current leaves mTabState as it is and skips the
            // fragment manager.
            if (mTabState != ArticleSelectionScreen_State) {
                mTabState = ArticleSelectionScreen_State;
                getFragmentManager();
            }
        }catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
    }

    public void gotoOrderedArticlesOverview() {
        try {
            if (mTabState != OrderedArticlesOverview_State) {
                mTabState = OrderedArticlesOverview_State;
                getFragmentManager();
            }
        }catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }
    }

    /**
     * Every command code, known or not, gets 0, and strParams is not read.
     */
    public int SendCommand(int iCommand, String strParams) {
        switch (iCommand) {
            default:
                return 0;
        }
    }

    /**
     * Returns 0 after passing the line on. It returns -1 on any failure: null input, fewer than
     * six fields, a number that does not parse, no fragment under the tag, or a fragment that is
     * not a ShowArticlesFragment.
     */
    public int UpdateArticleScreen_LastArtOrdered(String strArg) {
        try {
            if(strArg == null) throw new Exception("strArg == null");

            String[] strSplit;
            long lArticleNumber;
            int iCount;
            BigDecimal bdPrice;

            // Only fields 1, 3 and 5 are read. For example, "A\t123\tB\t2\tC\t4.50" gives article
            // 123, count 2 and price 4.50, sent on as "ARTNR\t123\tCOUNT\t2\tPRICE\t4.50".
            strSplit = strArg.split("\t");
            if(strSplit.length < 6) throw new Exception("strSplit.length < 6");

            lArticleNumber = Long.parseLong(strSplit[1]);
            iCount = Integer.parseInt(strSplit[3]);
            bdPrice = new BigDecimal(strSplit[5]);

            FragmentManager fm = getFragmentManager();
            Fragment frag = fm.findFragmentByTag(strArticleSelectionScreen_TAG);

            if(frag == null) throw new Exception("frag == null");

            ShowArticlesFragment showArtFrag = (ShowArticlesFragment)frag;

            if(bdPrice != null) {
                showArtFrag.updateScreenWithLastArticle(
                        "ARTNR\t" + lArticleNumber +
                        "\tCOUNT\t" + iCount +
                        "\tPRICE\t" + bdPrice.toString());
            } else {
                showArtFrag.updateScreenWithLastArticle(
                        "ARTNR\t" + lArticleNumber +
                        "\tCOUNT\t" + iCount +
                        "\tPRICE\t" + "0.0");
            }

            return 0;
        } catch (Exception E) { SettingsDatabase.INSTANCE.logStacktrace(E); }

        return -1;
    }

    /**
     * Synchronized on the fragment, so callers of this override enter one at a time. It returns
     * true whenever the parent lock was taken, even if the fragment lookup throws, since that
     * error is only logged. It returns false and does nothing else when the parent refuses the
     * lock.
     */
    protected synchronized boolean TryAndSetInterfaceLock() {
        if(super.TryAndSetInterfaceLock()) {
            try {
                FragmentManager fm = getFragmentManager();
                CustomFragment f = null;

                // A mTabState of 0, before any tab switch, matches no case and leaves f null.
                switch (mTabState) {
                    case OrderedArticlesOverview_State:
                        f = (CustomFragment) fm.findFragmentByTag(strOverviewScreen_TAG);
                        break;
                    case ArticleSelectionScreen_State:
                        f = (CustomFragment) fm.findFragmentByTag(strArticleSelectionScreen_TAG);
                        break;
                }
            } catch (Exception E) {
                SettingsDatabase.INSTANCE.logStacktrace(E);
            }
            return true;
        }
        return false;
    }
}
