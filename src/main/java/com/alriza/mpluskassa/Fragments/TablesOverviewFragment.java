/*
 * Shows an overview list of table data that a background task loads for this fragment.
 * onCreateView inflates the layout, starts GetTableInfoAsyncTask with this fragment as its
 * listener, and creates the list adapter. Each GetTableInfoProgressUpdate attaches the adapter on
 * first use, stores tables that have ordered items through SettingsDatabase, and refreshes the
 * list. GetTableInfoAttemptCompleted refreshes the list once more. onPause cancels a task that has
 * not finished, and PollForInput passes the text of an input field to the hosting context.
 */
package com.alriza.mpluskassa.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alriza.mpluskassa.CustomWidgets.CustomFragment;
import com.alriza.mpluskassa.DataClasses.TableInfo;
import com.alriza.mpluskassa.EngineClasses.Engine;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.Interfaces.GetTableInfoInterface;
import com.alriza.mpluskassa.Interfaces.PolledFragmentForInputInterface;
import com.alriza.mpluskassa.ListViewAdapters.TablesInfoAdapter;
import com.alriza.mpluskassa.R;
import com.alriza.mpluskassa.ThreadsAndTasks.GetTableInfoAsyncTask;

/**
 * Class to manage the Fragment that shows an excerpt of data from all tables.
 */

public class TablesOverviewFragment extends CustomFragment implements GetTableInfoInterface
{
    View v;
    /**
     * Kept as a field so onPause can cancel the load while it is still running.
     */
    GetTableInfoAsyncTask getTableInfoAsyncTask;
    ListView lvTablesInfo;
    /**
     * Attached to the ListView only when the first progress update arrives.
     */
    TablesInfoAdapter lvaTablesInfo;
    Engine engine;
    /**
     * Set in onPause and cleared again at the end of onResume.
     */
    boolean bPaused;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            // Set the view to the XML fragment file.
            v = inflater.inflate(R.layout.activity_ftables_overview_fragment, container, false);
            bPaused = false;
            engine = new Engine();

            lvTablesInfo = (ListView) v.findViewById(R.id.ActTableOverview_ListView);
            // Start getting the table info.
            getTableInfoAsyncTask = new GetTableInfoAsyncTask(this);
            getTableInfoAsyncTask.execute(0);

            lvaTablesInfo = new TablesInfoAdapter(v.getContext());
        } catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        return v;
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Set before the try block, so the flag is recorded even when cancelling throws.
        bPaused = true;
        try
        {
            if (getTableInfoAsyncTask != null)
            {
                // Only an unfinished task is cancelled; cancel(true) also allows its worker thread
                // to be interrupted.
                if (getTableInfoAsyncTask.getStatus() != AsyncTask.Status.FINISHED)
                {
                    getTableInfoAsyncTask.cancel(true);
                }
            }
        } catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    /**
     * Retrieve any input from the (sub)fragment.
     */
    public void PollForInput(PolledFragmentForInputInterface ParentListener, int iTabFragmentNr)
    {
        try
        {
            // A null listener or a missing text field is thrown into the catch block, which clears
            // the interface lock and logs the error.
            if (ParentListener == null)
                throw new Exception();

            TextView ThisTextView = (TextView) v.findViewById(R.id.ActSelectTableGroup_txtInput);
            if (ThisTextView == null)
                throw new Exception();

            // The input goes to the hosting context when it implements the interface, not to
            // ParentListener; appending "" turns the CharSequence into a String.
            if (v.getContext() instanceof PolledFragmentForInputInterface)
                ((PolledFragmentForInputInterface) v.getContext()).PolledTabFragmentForInput_onComplete(iTabFragmentNr, ThisTextView.getText() + "");
        } catch (Exception E)
        {
            ClearInterfaceLock();
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    @Override
    /**
     * To update the UI when the table info load action is completed.
     * @param iResult EngineResults to indicate the end result of the table info load action.
     */
    public void GetTableInfoAttemptCompleted(int iResult)
    {
        // The list is refreshed whatever iResult is, because the progress updates have already
        // stored the data.
        lvaTablesInfo.notifyDataSetChanged();
    }

    @Override
    public void GetTableInfoProgressUpdate(TableInfo ThisTableInfo)
    {
        try
        {
            // Check if the adapter already exists.
            if (lvTablesInfo.getAdapter() == null)
                lvTablesInfo.setAdapter(lvaTablesInfo);

            if (ThisTableInfo.getOrderedItemsCount() > 0) // Don't waste space if there is no info on the table.
                SettingsDatabase.INSTANCE.addTableInfo(ThisTableInfo);

            // The list is refreshed even when a table was skipped, so the first update also shows
            // the newly attached adapter.
            lvaTablesInfo.notifyDataSetChanged();
        } catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            if (bPaused)
            {
            }
        } catch (Exception E)
        {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        // Cleared after the resume handling, so the next pause can be detected again.
        bPaused = false;
    }

}
