/*
 * Single completion callback that carries one int course number.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface RequestTableOrderCourseInterface {
    public void RequestTableOrderCourseCompleted(int iCourseNr);
}
