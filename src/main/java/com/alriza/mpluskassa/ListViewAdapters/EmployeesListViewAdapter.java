/*
 * Shows the employees from SettingsDatabase as rows of large, centred white names. Every getView
 * call builds a new TextView and does not reuse convertView. Each row's tag holds the employee
 * number as a string, so code handling a row can read the number back without the visible name.
 * The touch listener consumes nothing.
 */
package com.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;

public class EmployeesListViewAdapter extends BaseAdapter implements View.OnTouchListener {

    private Context context;

    public EmployeesListViewAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        // Until the singleton exists, the list reports no rows, so the list does not ask for views
        // that would read from it.
        if (SettingsDatabase.INSTANCE == null){
            return 0;
        }
        else{
            return SettingsDatabase.INSTANCE.getEmployeeCount();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvEmployeeName = new TextView(context);

        // Keeping the row neither focusable nor clickable leaves clicks to the ListView's own item
        // click handling instead of the TextView consuming them.
        tvEmployeeName.setFocusable(false);
        tvEmployeeName.setClickable(false);

        tvEmployeeName.setText(SettingsDatabase.INSTANCE.GetEmployeeAtIndex(position).getName());
        tvEmployeeName.setTextSize(30f);
        tvEmployeeName.setTextColor(Color.WHITE);
        // For employee number 7 the tag is the string "7"; the row text shows only the name.
        tvEmployeeName.setTag("" + SettingsDatabase.INSTANCE.GetEmployeeAtIndex(position).getEmployeeNumber());
        tvEmployeeName.setBackgroundResource(R.drawable.act_cmdlist);
        tvEmployeeName.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        tvEmployeeName.setPadding(10, 10, 10, 10);

        return tvEmployeeName;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves every touch unconsumed, so it passes on to the views below.
        return false;
    }
}
