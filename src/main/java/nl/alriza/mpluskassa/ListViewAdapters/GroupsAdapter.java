/*
 * Holds an in-memory list of group names, filled by AddGroup and emptied by RemoveGroupByIndex,
 * and draws one TextView per name. The row whose position equals iHighLightIndex gets the selected
 * background and white text, and all others get black text. The add and remove methods log any
 * exception and return -1, or 0 on success. None of these methods call notifyDataSetChanged, so
 * callers must do so to show a change.
 */
package nl.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class GroupsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> StrLGroupNames;

    /**
     * This starts at 0, so the first row is highlighted until SetHighLightIndex is called.
     */
    int iHighLightIndex;
    private final int iColumnTotal = 3;
    private final int iHeaderRowTotal = 1;

    public GroupsAdapter(Context c) {
        mContext = c;
        StrLGroupNames = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        try {
            return StrLGroupNames.size();
        }
        catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
            return 0;
        }
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    public int AddGroup(String group) {
        int iRet;
        try {
            StrLGroupNames.add(group);
            iRet = 0;
        }
        catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
            iRet = -1;
        }
        return iRet;
    }

    /**
     * An index outside the list makes remove throw; the exception is logged and -1 is returned,
     * leaving the list unchanged.
     */
    public int RemoveGroupByIndex(int position) {
        int iRet;
        try {
            StrLGroupNames.remove(position);
            iRet = 0;
        }
        catch (Exception e) {
            SettingsDatabase.INSTANCE.logStacktrace(e);
            iRet = -1;
        }
        return iRet;
    }

    public int GetHighLightIndex() {
        return iHighLightIndex;
    }

    /**
     * The new highlight appears only when the rows are drawn again.
     */
    public void SetHighLightIndex(int iIndex) {
        iHighLightIndex = iIndex;
    }

    public View getView(int position, View srcView, ViewGroup parent) {
        TextView textView = null;
        try {
            // Get the view
            if(srcView != null) {
                textView = (TextView)srcView;
            }
            else {
                textView = new TextView(mContext);
            }

            // Both background and text colour are set in each branch, so a reused view never keeps
            // an earlier highlight.
            if (position == iHighLightIndex) {
                textView.setBackgroundResource(R.drawable.groupoverview_listviewitem_selected);
                textView.setTextColor(mContext.getResources().getColor(R.color.White));
            }
            else {
                textView.setBackgroundResource(R.drawable.groupoverview_listviewitem_unselected);
                textView.setTextColor(mContext.getResources().getColor(R.color.Black));
            }

            textView.setText(StrLGroupNames.get(position));
        }
        catch (Exception e) {
            // Failures are only logged, and the view is returned in whatever state it reached.
            SettingsDatabase.INSTANCE.logStacktrace(e);
        }

        return textView;
    }
}
