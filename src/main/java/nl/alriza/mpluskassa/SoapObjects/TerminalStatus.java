/*
 * Wraps a terminal's registration state and converts between the enum and hyphenated text codes in
 * both directions, so a status can be built from text and written back as text.
 */
package nl.alriza.mpluskassa.SoapObjects;

public class TerminalStatus {
    private TerminalStatusTypes TerminalStatusType;
    public enum TerminalStatusTypes
    {
        TERMINAL_STATUS_AVAILABLE,
        TERMINAL_STATUS_REGISTERED;
    }

    public TerminalStatus(TerminalStatusTypes terminalStatusType)
    {
        this.TerminalStatusType = terminalStatusType;
    }

    /**
     * Parses through FromString, so any unrecognised text yields REGISTERED.
     */
    public TerminalStatus(String terminalStatusType)
    {
        this.TerminalStatusType = FromString(terminalStatusType);
    }

    /**
     * Converts its argument, not the field. Every value except AVAILABLE renders as the REGISTERED
     * code, and switching on a null argument throws NullPointerException.
     */
    public String ToString(TerminalStatusTypes terminalStatusTypes)
    {
        switch (terminalStatusTypes)
        {
            case TERMINAL_STATUS_AVAILABLE:
                return "TERMINAL-STATUS-AVAILABLE";
            case TERMINAL_STATUS_REGISTERED:
            default:
                return "TERMINAL-STATUS-REGISTERED";
        }
    }

    /**
     * Exact, case-sensitive match only: lower-case "terminal-status-available" or any other text
     * falls through to REGISTERED.
     */
    public TerminalStatusTypes FromString(String terminalStatus)
    {
        if(terminalStatus.compareTo("TERMINAL-STATUS-AVAILABLE") == 0)
        {
            return TerminalStatusTypes.TERMINAL_STATUS_AVAILABLE;
        }
        else if(terminalStatus.compareTo("TERMINAL-STATUS-REGISTERED") == 0)
        {
            return TerminalStatusTypes.TERMINAL_STATUS_REGISTERED;
        }

        return TerminalStatusTypes.TERMINAL_STATUS_REGISTERED;
    }

    public TerminalStatusTypes GetTerminalStatusType()
    {
        return this.TerminalStatusType;
    }
    @Override
    public String toString()
    {
        return ToString(this.TerminalStatusType);
    }
}
