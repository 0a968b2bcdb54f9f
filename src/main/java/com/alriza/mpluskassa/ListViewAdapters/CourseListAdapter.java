/*
 * Shows the courses held by the shared SettingsDatabase singleton as list rows, each with a name
 * label and a checkbox labelled with the course number. Rows are inflated once and then recycled,
 * with a ViewHolder kept in the row's tag. Every bind reads the course list again and stores the
 * bound Course in the checkbox tag. This lets the one click listener attached at inflation find
 * the course that was tapped and record its number in iSelectedCourseNumber.
 */
package com.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alriza.mpluskassa.DataClasses.Course;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;

import java.util.ArrayList;

public class CourseListAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * Number of the course whose checkbox was clicked most recently, or -1 before any click; only
     * the click listener changes it, and rebinding rows does not clear it.
     */
    private int iSelectedCourseNumber;

    public CourseListAdapter(Context ctx){
        this.ctx = ctx;
        this.iSelectedCourseNumber = -1; // No selection.
    }

    @Override
    public int getCount() {
        // getView indexes getCourses() with the same position, so this count and that list must
        // describe the same courses.
        return SettingsDatabase.INSTANCE.getCourseCount();
    }

    @Override
    public Object getItem(int position) {
        // Row data is not handed out here; the Course for a row is reached through its checkbox
        // tag instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the two child views found by id, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView courseName;
        CheckBox courseSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            LayoutInflater mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.course_listview_item, null);
            viewHolder = new ViewHolder();

            viewHolder.courseName = (TextView)convertView.findViewById(R.id.courseName);
            viewHolder.courseSelected = (CheckBox)convertView.findViewById(R.id.courseSelected);

            // Set tag on ViewHolder to speed up later usage.
            convertView.setTag(viewHolder);

            // Set general checkbox listener
            viewHolder.courseSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    // The tag is overwritten on every bind, so after recycling the listener reads
                    // the course bound most recently, not the one present when the row was
                    // inflated.
                    Course course = (Course)cb.getTag();
                    iSelectedCourseNumber = course.getCourseNumber();
                }
            });
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        ArrayList<Course> lCourses;
        lCourses = SettingsDatabase.INSTANCE.getCourses();

        // Get current course and initialize data:
        Course course = lCourses.get(position);
        viewHolder.courseName.setText(course.getCourseName());
        viewHolder.courseSelected.setText(String.valueOf(course.getCourseNumber()));
        viewHolder.courseSelected.setChecked(false); // Default reset to false
        // Must happen on every bind, not only at inflation, or a recycled checkbox would report
        // the course of its previous row.
        viewHolder.courseSelected.setTag(course);

        return convertView;
    }
}
