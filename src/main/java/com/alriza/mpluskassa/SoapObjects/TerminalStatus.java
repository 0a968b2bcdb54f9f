package com.alriza.mpluskassa.SoapObjects;

/*** Status van een kassaterminal. ***/
public class TerminalStatus {

	/*** Enumeratie van de mogelijke statussen waarin een kassaterminal zich kan bevinden. ***/
	public enum TerminalStatusTypes {
		TERMINAL_STATUS_AVAILABLE,
		TERMINAL_STATUS_REGISTERED
	}

	// Membervariabelen
	private TerminalStatusTypes	TerminalStatusType;

	/*** Constructor. Gebruik hier de enum. ***/
	public TerminalStatus(TerminalStatusTypes terminalStatusType) {
		// A null enum is stored as is; toString() then throws NullPointerException.
		this.TerminalStatusType = terminalStatusType;
	}

	/*** Constructor. Gebruik hier de String. ***/
	public TerminalStatus(String strTerminalStatusType) {
		// Unrecognised text gives TERMINAL_STATUS_REGISTERED; a null string throws
		// NullPointerException.
		this.TerminalStatusType = this.FromString(strTerminalStatusType);
	}

	/*** Converteer de code naar een (constante) string. ***/
	public String ToString(TerminalStatusTypes terminalStatusType) {
		String strTerminalStatusType;

		switch(terminalStatusType) {
			case TERMINAL_STATUS_AVAILABLE:			strTerminalStatusType = "TERMINAL-STATUS-AVAILABLE"; break;
			case TERMINAL_STATUS_REGISTERED:		strTerminalStatusType = "TERMINAL-STATUS-REGISTERED"; break;

			// Only reached by a constant added without its own case; it is written as the
			// registered string.
			default: 								strTerminalStatusType = "TERMINAL-STATUS-REGISTERED"; break;
		}

		return strTerminalStatusType;
	}

	/*** Converteer de constante naar een code, ***/
	public TerminalStatusTypes FromString(String strTerminalStatusType) {
		TerminalStatusTypes terminalStatusType;

		// Exact, case-sensitive match; output of ToString parses back to the same constant.
		if(strTerminalStatusType.compareTo("TERMINAL-STATUS-AVAILABLE") == 0) 			terminalStatusType = TerminalStatusTypes.TERMINAL_STATUS_AVAILABLE;
		else if(strTerminalStatusType.compareTo("TERMINAL-STATUS-REGISTERED") == 0)	terminalStatusType = TerminalStatusTypes.TERMINAL_STATUS_REGISTERED;

		else 																			terminalStatusType = TerminalStatusTypes.TERMINAL_STATUS_REGISTERED;

		return terminalStatusType;
	}

	/*** Haal de waarde van de status van de kassaterminal op. ***/
	public TerminalStatusTypes GetTerminalStatusType() {
		return this.TerminalStatusType;
	}

	/*** Methodes. ****/
	@Override
	public String toString() {
		return this.ToString(this.TerminalStatusType);
	}
}
