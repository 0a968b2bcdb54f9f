/*
 * Shows a tab bar with a table button and a group button, each click handing off to a goto method,
 * and forwards input polling to the child fragment that matches the current tab state. The state
 * field selects one of three fragment tags, which are looked up through the fragment manager both
 * when the interface lock is taken and when input is polled. Failures during polling are logged
 * and reported with code -2 to the hosting context, when it implements the polled-fragment
 * callback; an unrecognised state is reported with code -1.
 */
package nl.alriza.mpluskassa.Fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import nl.alriza.mpluskassa.CustomWidgets.CustomFragment;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.PollFragmentForInputInterface;
import nl.alriza.mpluskassa.Interfaces.PolledFragmentForInputInterface;
import nl.alriza.mpluskassa.Interfaces.TabInterfaceInterface;
import nl.alriza.mpluskassa.R;

public class TableGroupTabFragment extends CustomFragment implements TabInterfaceInterface {

    /**
     * Each of the three state constants pairs with one of the three tag strings below, and
     * PollForInput and tryAndSetInterfaceLock both map each constant to its tag.
     */
    private static final int TABLE_STATE = 1;
    private static final int GROUP_STATE = 2;
    private static final int OVERVIEW_STATE = 3;
    private Button listViewTab;
    private Button gridViewTab;
    private View view;
    boolean bBusy;
    private int mTabState;

    private final String strTableSelectionTAG = "TABLESELECTIONFRAGMENT";
    private final String strGroupSelectionTAG = "GROUPSELECTIONFRAGMENT";
    private final String strTableOverviewTAG = "TABLESOVERVIEWFRAGMENT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_tablegroup_tabfragment, container, false);

        // Errors while wiring the buttons are logged rather than rethrown, so the inflated view is
        // still returned to the framework.
        try {
            // Reset to false every time the view is inflated.
            bBusy = false;

            listViewTab = (Button) view.findViewById(R.id.ActTabFragment_TableTab);
            gridViewTab = (Button) view.findViewById(R.id.ActTabFragment_GroupTab);

            listViewTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoTableSelect();
                }
            });

            gridViewTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoGroupSelect();
                }
            });
        }catch (Exception ex){
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return view;
    }

    public void gotoTableSelect() {}

    public void gotoGroupSelect() {}

    public void gotoTablesOverview() {}


    @Override
    protected synchronized boolean tryAndSetInterfaceLock() {
        // The result depends on the parent lock alone: true whenever the parent grants it, false
        // otherwise, whatever the tag lookup below finds.
        if (super.tryAndSetInterfaceLock()){

            FragmentManager fm = getFragmentManager();
            // The currently shown fragment is looked up but not locked itself.
            CustomFragment FragmentCurrentlyShown = null;

            switch (mTabState){

                case TABLE_STATE:
                    FragmentCurrentlyShown = (CustomFragment)fm.findFragmentByTag(strTableSelectionTAG);
                    break;
                case GROUP_STATE:
                    FragmentCurrentlyShown = (CustomFragment)fm.findFragmentByTag(strGroupSelectionTAG);
                    break;
                case OVERVIEW_STATE:
                    FragmentCurrentlyShown = (CustomFragment)fm.findFragmentByTag(strTableOverviewTAG);
                    break;
                default:
                    break;
            }

            return true;
        }
        return false;
    }

    public void PollForInput() {

        FragmentManager fm = getFragmentManager();
        Fragment MyFragment = null;

        try {

            // A state outside 1 to 3, including the int default of 0, falls to the default branch,
            // which reports -1 to the host and leaves MyFragment null so nothing is forwarded.
            switch (mTabState){

                case TABLE_STATE:
                    MyFragment = fm.findFragmentByTag(strTableSelectionTAG);
                    break;
                case GROUP_STATE:
                    MyFragment = fm.findFragmentByTag(strGroupSelectionTAG);
                    break;
                case OVERVIEW_STATE:
                    MyFragment = fm.findFragmentByTag(strTableOverviewTAG);
                    break;
                default:
                    if (view.getContext() instanceof PolledFragmentForInputInterface) {
                        ((PolledFragmentForInputInterface) view.getContext()).
                                PolledTabFragmentForInput_onComplete(-1, "UNKNOWN FRAGMENT");
                    }
                    break;
            }

            // A null lookup, as when no fragment with that tag is attached, is skipped silently; a
            // found fragment that cannot be polled throws, so the catch reports -2 instead.
            if (MyFragment != null) {
                if (MyFragment instanceof PollFragmentForInputInterface) {
                    ((PollFragmentForInputInterface) MyFragment).PollForInput();
                } else{
                    throw new Exception();
                }
            }
        }catch(Exception ex){
            SettingsDatabase.INSTANCE.logStacktrace(ex);

            // The host is only called back when its context implements the interface; otherwise
            // the failure is just logged.
            if (view.getContext() instanceof PolledFragmentForInputInterface) {
                ((PolledFragmentForInputInterface) view.getContext()).
                        PolledTabFragmentForInput_onComplete(-2, "Exception\t" + ex.toString());
            }
        }
    }

    /**
     * Tab-loaded notifications are accepted and take no action.
     */
    @Override
    public void TI_onTabLoaded() {

    }
}
