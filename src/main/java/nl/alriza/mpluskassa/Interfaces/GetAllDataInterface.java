/*
 * Two callbacks: a progress update that takes any number of Integer values, and completion with an
 * int result.
 */
package nl.alriza.mpluskassa.Interfaces;

public interface GetAllDataInterface {
    public void GetAllDataOnProgressUpdate(Integer... progress);
    public void GetAllDataOnComplete(int result);
}
