/*
 * Single completion callback that hands the implementer an ArrayList of Course objects.
 */
package nl.alriza.mpluskassa.Interfaces;

import java.util.ArrayList;

import nl.alriza.mpluskassa.DataClasses.Course;

public interface GetTableOrderCourseListInterface {
    public void GetTableOrderCourseListCompleted(ArrayList<Course> courses);
}
