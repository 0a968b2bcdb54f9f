/*
 * Callback contract that passes back the result of a table-info request.
 */
package nl.alriza.mpluskassa.Interfaces;

import nl.alriza.mpluskassa.DataClasses.TableInfo;

public interface GetTableInfoInterface {

    void GetTableInfoAttemptCompleted(TableInfo tableInfo);

}
