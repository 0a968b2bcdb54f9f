/*
 * Shows a table's courses as a list of buttons, one per stored course, styled by course state.
 * setCourses keeps only courses whose isPresent is true, in input order. getView builds a new,
 * non-clickable Button for each position, marking requested courses with a check and the next
 * course with an arrow.
 */
package com.alriza.mpluskassa.ListViewAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.alriza.mpluskassa.DataClasses.Course;
import com.alriza.mpluskassa.R;

import java.util.ArrayList;

public class TableCoursesListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Null until setCourses is called; until then the count and lookup methods return 0 or null.
	 */
	ArrayList<Course> courses;
	
	public TableCoursesListAdapter(Context c){
		context = c;
	}
	
	/*
	 * Hierin worden alleen de aanwezige gangen opgeslagen. 
	 */
	public void setCourses(ArrayList<Course> courses){
		
		// A fresh list is stored every time, so null input leaves an empty list rather than null.
		ArrayList<Course> presentCourses = new ArrayList<Course> ();
		if(courses!=null){
			for(int i=0; i<courses.size(); i++){
				if(courses.get(i).isPresent()){
					presentCourses.add(courses.get(i));
				}
			}
		}
		
		this.courses =  presentCourses;
	}
	
	/**
	 * Counts present courses in the stored list. After setCourses this equals getCount; before it,
	 * the result is 0.
	 */
	public int getPresentCoursesCount(){
		if(courses == null) return 0;
		
		int counter = 0;
		for(int i=0; i<courses.size(); i++){
			if(courses.get(i).isPresent()) counter++;
		}
		
		return counter;
		
	}

	/**
	 * Returns null, not an exception, for a position outside the stored list.
	 */
	public Course getCourseAt(int position){
		if(courses==null) return null;
		if(position<0 || position>=courses.size()) return null;
		
		return courses.get(position);
	}
	
	@Override
	public int getCount() {
		return courses==null ? 0 : courses.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(courses == null || context ==null) return null;
		Course course = courses.get(position);
		
		// A new Button is built on every call; convertView is never reused.
		Button btnCourse = new Button(context);
		// Neither focusable nor clickable, so touches go to the list item rather than the button.
		btnCourse.setFocusable(false);
		btnCourse.setClickable(false);
		btnCourse.setTextSize(18);
		
		//Gang nog niet opgehaald
		if(!course.isPresent()){
			btnCourse.setText(course.getCourseName() + " ("+course.getCourseAbbreviation()+")");
			btnCourse.setBackgroundResource(R.drawable.background_course_not_present);
			btnCourse.setTextColor(Color.GRAY);
			btnCourse.setEnabled(false);
			
		//Gang opgehaald	
		}else{
			
			// Requested is checked before next, so a course that is both shows the check mark.
			if(course.isRequested()){
				//gang al opgehaald
				btnCourse.setText("✓ "+course.getCourseName() + " ("+course.getCourseAbbreviation()+")");
				btnCourse.setBackgroundResource(R.drawable.background_course_requested);
			}else if(course.isNext()){
				//volgende gang
				btnCourse.setText("▶ "+course.getCourseName() + " ("+course.getCourseAbbreviation()+")");
				btnCourse.setBackgroundResource(R.drawable.background_course_next);
			}else{
				btnCourse.setText(course.getCourseName() + " ("+course.getCourseAbbreviation()+")");
				btnCourse.setBackgroundResource(R.drawable.background_course_present);
				
			}
			
			btnCourse.setTextColor(Color.WHITE);
			btnCourse.setEnabled(true);
		}
		

		btnCourse.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		btnCourse.setPadding(10, 10, 10, 10);
		return btnCourse;
	}

}
