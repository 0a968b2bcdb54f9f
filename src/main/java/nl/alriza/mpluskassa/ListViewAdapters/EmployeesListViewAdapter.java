/*
 * Shows each employee from SettingsDatabase as a large centred white TextView on a list
 * background. Each row is tagged with the employee number as a string. The touch listener never
 * consumes events.
 */
package nl.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import nl.alriza.mpluskassa.DataClasses.Employee;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class EmployeesListViewAdapter extends BaseAdapter implements View.OnTouchListener {
    private Context context;

    public EmployeesListViewAdapter(Context c) {
        context = c;
    }

    public int getCount() {
        return SettingsDatabase.INSTANCE.getEmployeeCount();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup p) {
        // Get the current views
        TextView textView;

        // Styling is applied only to new views; reused views keep it, so getView only sets the
        // text and tag for them.
        if(convertView == null) {
            textView = new TextView(context);
            textView.setFocusable(false);
            textView.setClickable(false);
            textView.setTextSize(30);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.act_cmdlist);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(10,10,10,10);
        }
        else {
            textView = (TextView)convertView;
        }

        Employee employee = SettingsDatabase.INSTANCE.getEmployeeAtIndex(position);
        textView.setText(employee.getName());
        // The number is stored as text, so employee 12 is tagged "12".
        textView.setTag(""+employee.getEmployeeNumber());

        return textView;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event for other handlers.
        return false;
    }
}
