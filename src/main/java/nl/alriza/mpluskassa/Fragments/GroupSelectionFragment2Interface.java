/*
 * Shows a single-choice list of groups from GroupsAdapter and answers input polls from its host.
 * onCreateView must run first, because it sets v, which PollForInput reads to reach the hosting
 * context. A poll always reports result -1 with a fixed message, and only when the context
 * implements PolledFragmentForInputInterface; otherwise it does nothing.
 */
package nl.alriza.mpluskassa.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import nl.alriza.mpluskassa.CustomWidgets.CustomFragment;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.PollFragmentForInputInterface;
import nl.alriza.mpluskassa.Interfaces.PolledFragmentForInputInterface;
import nl.alriza.mpluskassa.ListViewAdapters.GroupsAdapter;
import nl.alriza.mpluskassa.R;

public class GroupSelectionFragment2Interface extends CustomFragment implements PollFragmentForInputInterface
{
    View v;
    ListView lvGroups;
    GroupsAdapter lvaGroups;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflation sits outside the try, so a layout failure reaches the caller instead of being
        // logged.
        v = inflater.inflate(R.layout.activity_fgroup_selection_fragment, container, false);

        try
        {
            // Releases any held lock so the first item click can take it.
            clearInterfaceLock();

            lvGroups = (ListView)v.findViewById(R.id.FGroupSelectionFragment_ListViewGroups);
            lvaGroups = new GroupsAdapter(v.getContext());
            lvGroups.setAdapter(lvaGroups);
            lvGroups.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // A click is ignored while the interface lock is held.
                    if(!tryAndSetInterfaceLock())
                        return;


                }
            });
        }
        catch(Exception E) {SettingsDatabase.INSTANCE.logStacktrace(E);}

        return v;
    }

    /**
     * Clears nothing and always reports 0.
     */
    public int ClearAll() {
        return 0;
    }

    @Override
    public void PollForInput()
    {
        if (v.getContext() instanceof PolledFragmentForInputInterface)
            ((PolledFragmentForInputInterface) v.getContext()).PolledTabFragmentForInput_onComplete(-1, "WORK IN PROGRESSt");
    }
}
