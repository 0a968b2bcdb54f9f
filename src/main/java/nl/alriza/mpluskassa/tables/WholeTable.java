/*
 * Describes one physical table and its sub-tables, and decides how many sub-table slots to show
 * and whether the table appears in a list.
 */
package nl.alriza.mpluskassa.tables;

import java.util.ArrayList;

public class WholeTable {

    public int number = 0;
    public boolean onFloorPlan = false;
    public boolean askName = false;
    public int standardSubTableCount = 1; // Number of tables normally present
    public int currentSubTableCount = 1;

    public ArrayList<SubTable> subTables;

    public int getMaxSubTableNumber()
    {
        // Default is number of tables
        int maxTafelNumber = Math.max(standardSubTableCount, currentSubTableCount);
        if (subTables != null) {
            // Scans from the end and stops at the first entry whose sub number is not above the
            // current maximum, which relies on subTables being in ascending sub-number order; OPEN
            // entries above the maximum are skipped. For example, with 2 standard sub-tables and
            // subs 1 to 5, where 5 is OPEN and 4 is TAKEN, the result is 4.
            for (int idx = subTables.size() - 1; idx >= 0; idx--) {
                SubTable subTable = subTables.get(idx);
                if (subTable.tableNumber.getTafelSubNr() > maxTafelNumber) {
                    if (subTable.state != TableState.OPEN) {
                        maxTafelNumber = subTable.tableNumber.getTafelSubNr();
                        break;
                    }
                }
                else {
                    // Max reached!
                    break;
                }
            }
        }
        return maxTafelNumber;
    }

    public boolean showInList()
    {
        // Show in list if on floorplan
        if (this.onFloorPlan)
        {
            return true;
        }
        else
        {
            // Show in list if one of the subtables has a status
            if (this.subTables != null)
            {
                for (SubTable subTable : this.subTables)
                {
                    if (subTable.state != TableState.OPEN)
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
