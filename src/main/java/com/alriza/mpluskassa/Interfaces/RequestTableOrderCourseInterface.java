/*
 * Callback reporting the integer result of a table order course request.
 */
package com.alriza.mpluskassa.Interfaces;

public interface RequestTableOrderCourseInterface
{
    void RequestTableOrderCourseCompleted(int iResult);
}
