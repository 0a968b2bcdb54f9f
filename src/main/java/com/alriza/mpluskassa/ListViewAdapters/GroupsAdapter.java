/*
 * Keeps its own list of group names and shows one TextView per name. The row at iHighLightIndex
 * gets the selected background with white text, and all other rows get the unselected background
 * with black text. Callers change the list with AddGroup and RemoveGroupByIndex and move the
 * highlight with SetHighLightIndex. None of these calls notifyDataSetChanged, so the list redraws
 * only when the caller makes it.
 */
package com.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;

import java.util.ArrayList;

public class GroupsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> StrLGroupNames;
    private final int iColumnTotal = 3;
    private final int iHeaderRowTotal = 1;
    /**
     * Defaults to 0 as an int field, so the first row is highlighted until SetHighLightIndex is
     * called; a value outside 0..count-1, such as -1, highlights no row.
     */
    int iHighLightIndex;


    public GroupsAdapter(Context ThisContext)
    {
        mContext = ThisContext;
        StrLGroupNames = new ArrayList<String>();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView ThisTextView = null;

        try{
            if (convertView != null){
                ThisTextView = (TextView)convertView;
            }
            else{
                ThisTextView = new TextView(mContext);
            }

            // Both branches set background and colour, because a recycled view still carries the
            // look of the row it showed before.
            if(position == iHighLightIndex){
                ThisTextView.setBackgroundResource(R.drawable.groupoverview_listviewitem_selected);
                ThisTextView.setTextColor(mContext.getResources().getColor(R.color.White));
            }
            else {
                ThisTextView.setBackgroundResource(R.drawable.groupoverview_listviewitem_unselected);
                ThisTextView.setTextColor(mContext.getResources().getColor(R.color.Black));
            }

            ThisTextView.setText(StrLGroupNames.get(position));
        }
        catch(Exception E){
            // A position outside the name list is logged here instead of thrown, and the returned
            // view keeps whatever text it had.
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return ThisTextView;
    }

    @Override
    public int getCount() {
        int iReturnStatus = 0;

        try{
            iReturnStatus = StrLGroupNames.size();
        }
        catch(Exception E){
            SettingsDatabase.INSTANCE.logStacktrace(E);
        }

        return iReturnStatus;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Returns 0 on success and -1 if adding threw; duplicate names are accepted.
     */
    public int AddGroup(String strGroupName) {
        int iReturnStatus = 0;

        try {
            StrLGroupNames.add(strGroupName);
        }catch (Exception E){
            SettingsDatabase.INSTANCE.logStacktrace(E);
            iReturnStatus = -1;
        }

        return iReturnStatus;
    }

    /**
     * Removing shifts later names down one place, but the highlight index is not adjusted. With
     * the highlight at 2, removing index 0 highlights the name that was at 3. An invalid index is
     * logged and returns -1.
     */
    public int RemoveGroupByIndex(int iIndex) {
        int iReturnStatus = 0;

        try {
            StrLGroupNames.remove(iIndex);
        }catch (Exception E){
            SettingsDatabase.INSTANCE.logStacktrace(E);
            iReturnStatus = -1;
        }

        return iReturnStatus;
    }
    public int GetHighLightIndex(){
        return iHighLightIndex;
    }

    public void SetHighLightIndex(int iIndex){
        iHighLightIndex = iIndex;
    }
}
