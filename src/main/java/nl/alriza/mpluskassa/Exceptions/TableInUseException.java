/*
 * Checked exception raised with the number of the workplace where a table is also open. Its
 * toString builds the user-facing message.
 */
package nl.alriza.mpluskassa.Exceptions;

public class TableInUseException extends Exception
{
    @Override
    public String toString()
    {
        // Only positive numbers are shown. Zero or a negative number gives the generic text, which
        // does not name a workplace.
        if (workplaceNumber>0)
            return String.format("Tafel is ook geopend op werkplek %d. Houd lang ingedrukt om toch te openen.", workplaceNumber);
        return "Tafel is ook geopend op een andere werkplek. Houd lang ingedrukt om toch te openen.";
    }

    private int workplaceNumber;

    public TableInUseException(int workplaceNumber)
    {
        super();
        this.workplaceNumber=workplaceNumber;
    }
}
