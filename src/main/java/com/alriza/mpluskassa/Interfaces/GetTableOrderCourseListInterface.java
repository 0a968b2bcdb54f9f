package com.alriza.mpluskassa.Interfaces;

import com.alriza.mpluskassa.DataClasses.Course;

import java.util.ArrayList;

/**
 * Interface implemented by activities using the RequestTableOrderCourseListTask class.
 */

public interface GetTableOrderCourseListInterface
{
    /**
     * Only the list is passed back, with no separate result code.
     */
    void GetTableOrderCourseListCompleted(ArrayList<Course> alResult);
}
