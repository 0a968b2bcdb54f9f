/*
 * Single completion callback that delivers one TableInfo object to the implementer.
 */
package nl.alriza.mpluskassa.Interfaces;

import nl.alriza.mpluskassa.DataClasses.TableInfo;

public interface IGetTableInfo {
    public void GetTableInfoAttemptCompleted(TableInfo result);
}
