/*
 * One sub-table of a table; it starts OPEN with an empty name, no card number and no occupancy
 * details.
 */
package nl.alriza.mpluskassa.tables;

public class SubTable {
    public TableNumber tableNumber = null;
    public TableState state = TableState.OPEN;
    public String tableName = "";
    public String cardNumber = null;

    public OccupiedTableDetails details = null;

    public SubTable()
    {
    }

    public SubTable(int tableNumber, int subtableNumber)
    {
        this.tableNumber = new TableNumber(tableNumber, subtableNumber);
    }
}
