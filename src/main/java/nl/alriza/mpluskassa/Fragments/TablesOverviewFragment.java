/*
 * Lists table information in a ListView as a GetTableInfoAsyncTask delivers it through the
 * IGetTableInfo callbacks. Tables with at least one ordered article are stored in
 * SettingsDatabase, and each delivery refreshes the adapter. The task is started once in
 * onCreateView and cancelled in onPause if it is still running. onResume only clears the paused
 * flag, so nothing restarts the load. PollForInput sends the text of an input field to the hosting
 * context.
 */
package nl.alriza.mpluskassa.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import nl.alriza.mpluskassa.CustomWidgets.CustomFragment;
import nl.alriza.mpluskassa.DataClasses.TableInfo;
import nl.alriza.mpluskassa.EngineClasses.Engine;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.Interfaces.IGetTableInfo;
import nl.alriza.mpluskassa.Interfaces.PolledFragmentForInputInterface;
import nl.alriza.mpluskassa.ListViewAdapters.TablesInfoAdapter;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.ThreadsAndTasks.GetTableInfoAsyncTask;
import nl.alriza.mpluskassa.tables.TableNumber;

public class TablesOverviewFragment extends CustomFragment implements IGetTableInfo {
    View v;
    ListView lvTablesInfo;
    TablesInfoAdapter lvaTablesInfo;
    Engine engine;
    /**
     * Set in onPause and cleared at the end of onResume.
     */
    boolean bPaused;
    GetTableInfoAsyncTask getTableInfoAsyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try {
            v = inflater.inflate(R.layout.activity_ftables_overview_fragment, container, false);
            bPaused = false;
            engine = new Engine();
            lvTablesInfo = (ListView)v.findViewById(R.id.ActTableOverview_ListView);

            // Loading starts before the adapter exists. The adapter is attached to the list on the
            // first table info that comes back, not here.
            getTableInfoAsyncTask = new GetTableInfoAsyncTask(this, false);
            getTableInfoAsyncTask.execute(TableNumber.NULL);

            v.getContext();
            lvaTablesInfo = new TablesInfoAdapter(v.getContext());

        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        bPaused = true;
        try {
            if(getTableInfoAsyncTask != null)
            {
                if(getTableInfoAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    // cancel(true) may interrupt the worker thread. A task that has already
                    // finished is left alone.
                    getTableInfoAsyncTask.cancel(true);
                }
            }
        }catch (Exception E){SettingsDatabase.INSTANCE.logStacktrace(E);}
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (bPaused) {
            }
        } catch (Exception E) {
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }
        bPaused = false;
    }

    /**
     * ParentListener is only checked for null. The result goes to the hosting context, and only if
     * it implements PolledFragmentForInputInterface, with the field text turned into a string, so
     * an empty field gives "".
     */
    public void PollForInput(PolledFragmentForInputInterface ParentListener, int iTabFragmentNr) {
        try
        {
            // A missing listener or text view ends in the catch, which releases the interface lock
            // so the screen is not left locked.
            if(ParentListener == null) throw new Exception();

            TextView ThisTextView = (TextView)v.findViewById(R.id.ActSelectTableGroup_txtInput);
            if(ThisTextView == null) throw new Exception();

            if (v.getContext() instanceof PolledFragmentForInputInterface)
                ((PolledFragmentForInputInterface) v.getContext()).PolledTabFragmentForInput_onComplete(iTabFragmentNr, ThisTextView.getText() + "");
        }
        catch(Exception E){clearInterfaceLock(); SettingsDatabase.INSTANCE.logStacktrace(E);}
    }

    /**
     * Refreshes the list without changing any data, and the result code is ignored. It throws,
     * uncaught here, if onCreateView failed before the adapter was created.
     */
    public void GetTableInfoAttemptCompleted(int iResult) {
        lvaTablesInfo.notifyDataSetChanged();
    }

    @Override
    public void GetTableInfoAttemptCompleted(TableInfo ThisTableInfo) {

        try {
            // Attaches the adapter on the first delivery only, so later deliveries keep the same
            // adapter on the list.
            if(lvTablesInfo.getAdapter() == null) lvTablesInfo.setAdapter(lvaTablesInfo);
            // Tables with no ordered articles are not stored: a count of 0 is skipped, while a
            // count of 1 is added.
            if(ThisTableInfo.getArticleOrderedCount() > 0)
                SettingsDatabase.INSTANCE.addTableInfo(ThisTableInfo);

            lvaTablesInfo.notifyDataSetChanged();
        }
        catch(Exception E){ SettingsDatabase.INSTANCE.logStacktrace(E);}
    }
}
