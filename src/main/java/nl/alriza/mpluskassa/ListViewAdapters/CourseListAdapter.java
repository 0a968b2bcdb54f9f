/*
 * Shows the courses held in SettingsDatabase as inflated rows, each with the course name and a
 * checkbox labelled with the course number. Tapping a checkbox stores that course's number in
 * iSelectedCourseNumber. Every bind unchecks the box again.
 */
package nl.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import nl.alriza.mpluskassa.DataClasses.Course;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class CourseListAdapter extends BaseAdapter {
    private Context ctx;
    private int iSelectedCourseNumber;

    public CourseListAdapter(Context context) {
        ctx = context;
        // -1 means no checkbox has been tapped yet.
        iSelectedCourseNumber = -1;
    }

    @Override
    public int getCount() {
        return SettingsDatabase.INSTANCE.getCourseCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // Class that is used for the ListView rows
    private class ViewHolder {
        TextView courseName;
        CheckBox courseSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = vi.inflate(R.layout.course_listview_item, null);

            holder = new ViewHolder();
            holder.courseName = (TextView)convertView.findViewById(R.id.courseName);
            holder.courseSelected = (CheckBox)convertView.findViewById(R.id.courseSelected);

            convertView.setTag(holder);

            // The listener is attached only when a row is created. It reads the course from the
            // checkbox tag, so it still gives the right course after the row is reused for another
            // position.
            holder.courseSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Course course = (Course)((CheckBox)view).getTag();

                    iSelectedCourseNumber = course.getCourseNumber();
                }
            });
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Rows are indexed straight into the course list, which matches the count taken from
        // getCourseCount.
        Course course = SettingsDatabase.INSTANCE.getCourses().get(position);

        holder.courseName.setText(course.getCourseName());
        holder.courseSelected.setText(String.valueOf(course.getCourseNumber()));
        // Clearing the check on each bind stops a reused row from showing an earlier tap.
        holder.courseSelected.setChecked(false);
        // The tag is renewed on every bind for the click listener above.
        holder.courseSelected.setTag(course);

        return convertView;
    }
}
