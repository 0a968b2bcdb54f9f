/*
 * Shows a table's courses as non-clickable buttons, one per course kept by setCourses, styled by
 * status. setCourses keeps only present courses, so getCount, getCourseAt and getView all work on
 * that filtered list. Before the first setCourses call the count is 0.
 */
package nl.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

import nl.alriza.mpluskassa.DataClasses.Course;
import nl.alriza.mpluskassa.R;

public class TableCoursesListAdapter extends BaseAdapter
{
	private Context context;
	ArrayList<Course> courses;

	public TableCoursesListAdapter(Context context)
	{
		this.context = context;
	}

	/**
	 * Builds a new list instead of keeping the caller's. A null argument gives an empty list, not
	 * null.
	 */
	public void setCourses(ArrayList<Course> courses)
	{
		ArrayList<Course> presentCoursesList = new ArrayList<>();
		if (courses != null)
		{
			for(int i = 0;i < courses.size();i++)
			{
				if(courses.get(i).isPresent())
					presentCoursesList.add(courses.get(i));
			}
		}

		this.courses = presentCoursesList;
	}

	/**
	 * Checks isPresent on each stored course at call time.
	 */
	public int getPresentCoursesCount()
	{
		if (courses == null)
			return 0;

		int presentCoursesCount = 0;
		for (int i = 0; i < courses.size(); i++) {
			if (courses.get(i).isPresent())
				presentCoursesCount++;
		}
		return presentCoursesCount;
	}

	/**
	 * Returns null for any position outside the stored list.
	 */
	public Course getCourseAt(int position)
	{
		if (this.courses == null || position < 0 || position >= this.courses.size())
			return null;

		return this.courses.get(position);
	}

	@Override
	public int getCount() 
	{

		if(courses == null)
			return 0;

		return this.courses.size();	
	}

	@Override
	public Object getItem(int position) 
	{	
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(this.courses == null || this.context == null)
			return null;

		Course course = this.courses.get(position);

		// A new Button is made on every call and convertView is never reused. Focus and clicks are
		// turned off so the list row, not the button, takes them.
		Button btn = new Button(this.context);	
		btn.setFocusable(false);
		btn.setClickable(false);
		btn.setTextSize(18);

		String prefix = "";

		if (!course.isPresent())
		{
			btn.setBackgroundResource(R.drawable.background_course_not_present);
			btn.setTextColor(Color.GRAY);
			btn.setEnabled(false);
		}
		else
		{
			// Requested wins over next: a course that is both gets the check-mark prefix and the
			// requested background.
			if (course.isRequested())
			{
				btn.setBackgroundResource(R.drawable.background_course_requested);
				prefix = "✓ ";
			}
			else if (course.isNext())
			{
				btn.setBackgroundResource(R.drawable.background_course_next);
				prefix = "▶ ";
			}
			else
				btn.setBackgroundResource(R.drawable.background_course_present);

			btn.setTextColor(Color.WHITE);
			btn.setEnabled(true);
		}

		// Text is the status prefix, the name, then the abbreviation in brackets, e.g. "▶ " + name
		// + " (" + abbreviation + ")".
		btn.setText(prefix + course.getCourseName() + " (" + course.getCourseAbbreviation() + ")");
		btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		btn.setPadding(10, 10, 10, 10);

		return btn;
	}	
}
