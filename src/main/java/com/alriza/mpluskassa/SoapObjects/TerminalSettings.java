package com.alriza.mpluskassa.SoapObjects;

/*** Instellingen voor het terminalIP beeldscherm. ***/
public class TerminalSettings {

	/*** Enumeratie van het soort samenvatting van orderregels. ***/
	public enum CondenseLinesType {
		CONDENSE_LINES_OFF,			 // Geen samenvatting meer
		CONDENSE_LINES_LAST_LINE,	 // De laatste regel samenvatten
		CONDENSE_LINES_FULL			 // Volledige samenvatting
	}

	/*** Enumeratie van de acties die worden uitgevoerd bij het gebruik van een onbekende tafel. ***/
	public enum UnknownTableActionType {
		UNKNOWN_TABLE_ALLOW,		// Onbekende tafel is toegestaan
		UNKNOWN_TABLE_WARNING,		// Waarschuwen bij onbekende tafel
		UNKNOWN_TABLE_BLOCK			// Geen bestellingen bij onbekende tafels
	}

	// Membervariabelen
	private TerminalSettings.CondenseLinesType			CondenseLines;						// De wijze van samenvatten van bestelregels
	private boolean							AlwaysCreateCounterLine;			// Genereer altijd een tellerregel, ook als er maar één samenvatting is in een regel
	private boolean							AddSubarticlePricesToCombinedArticles;	// Wanneer men genees subartikel kies, maar bijvoorbeeld een samengesteld artikel (gebaseerd op dit subartikel) dan wordt ook het prijsverschil toegerekend aan het samengestelde artikel
	private boolean							AllowPrepay; 						// Optie om bestellingen vooraf te laten betalen
	private boolean							AskForNumberOfGuests;				// Aantal couverts vragen
	/**
	 * Stored independently of AskForNumberOfGuests; nothing in this class keeps the two
	 * consistent.
	 */
	private boolean							RequireNumberOfGuests;				// Aantal couverts is verplicht
	private boolean							AskToKeepTableName; 				// Vraag de bediener om de tafelnaam te wijzigen of erbij te houden bij het wijzigen van een geplaatste bestelling
	private TerminalSettings.UnknownTableActionType		UnknownTableAction;					// Actie die wordt uitgevoerd wanneer een onbekende tafel naam wordt ingegeven
	private boolean							ShowTotalAmountOnTable;	
	private boolean 						ShowPrepaidAmountOnTable;
	
	/*** Constructor. ***/
	public TerminalSettings() {
		// These defaults are repeated in the String constructor; change both together so both ways
		// of construction start from the same settings.
		this.setCondenseLines(TerminalSettings.CondenseLinesType.CONDENSE_LINES_LAST_LINE);
		this.setAlwaysCreateCounterLine(false);
		this.setAddSubarticlePricesToCombinedArticles(true);
		this.setAllowPrepay(false);
		this.setAskForNumberOfGuests(false);
		this.setRequireNumberOfGuests(false);
		this.setUnknownTableAction(TerminalSettings.UnknownTableActionType.UNKNOWN_TABLE_WARNING);
		this.setAskToKeepTableName(false);
		this.setShowTotalAmountOnTable(false);
		this.setShowPrepaidAmountOnTable(false);
		
	}

	/*** Constructor. Gebruik hier de enum. ***/
	public TerminalSettings(TerminalSettings.CondenseLinesType condenseLines, boolean alwaysCreateCounterLine, boolean addSubarticlePricesToCombinedArticles, boolean allowPrepay, boolean askForNumberOfGuests, boolean requireNumberOfGuests, TerminalSettings.UnknownTableActionType unknownTableAction, boolean askToKeepTableName, boolean showTotalAmountOnTable, boolean showPrepaidAmountOnTable) {
		// The enum setters ignore null, and the fields start out null here, so a null argument
		// leaves the field null; the getters then report CONDENSE_LINES_LAST_LINE and
		// UNKNOWN_TABLE_WARNING.
		this.setCondenseLines(condenseLines);
		this.setAlwaysCreateCounterLine(alwaysCreateCounterLine);
		this.setAddSubarticlePricesToCombinedArticles(addSubarticlePricesToCombinedArticles);
		this.setAllowPrepay(allowPrepay);
		this.setAskForNumberOfGuests(askForNumberOfGuests);
		this.setRequireNumberOfGuests(requireNumberOfGuests);
		this.setUnknownTableAction(unknownTableAction);
		this.setAskToKeepTableName(askToKeepTableName);
		this.setShowTotalAmountOnTable(showTotalAmountOnTable);
		this.setShowPrepaidAmountOnTable(showPrepaidAmountOnTable);
	}

	/*** Constructor. Gebruik hier de String. ***/
	public TerminalSettings(String strCondenseLines) {
		// A null string throws NullPointerException; any unrecognised text gives
		// CONDENSE_LINES_LAST_LINE. Only the condense mode comes from the string; every other
		// setting gets the same default as the no-argument constructor.
		this.setCondenseLines(strCondenseLines);
		this.setAlwaysCreateCounterLine(false);
		this.setAddSubarticlePricesToCombinedArticles(true);
		this.setAllowPrepay(false);
		this.setAskForNumberOfGuests(false);
		this.setRequireNumberOfGuests(false);
		// Set through the enum overload, so no string is parsed for the unknown-table action here.
		this.setUnknownTableAction(TerminalSettings.UnknownTableActionType.UNKNOWN_TABLE_WARNING);
		this.setAskToKeepTableName(false);
		this.setShowTotalAmountOnTable(false);
		this.setShowPrepaidAmountOnTable(false);
	}

	/*** Haal de wijze van samenvatten van bestelregels op als string. ***/
	public String getCondenseLinesString() {
		String strCondenseLines;
		
		// Switches on the field rather than getCondenseLines(), so a null field throws
		// NullPointerException here instead of falling back to the last-line mode.
		switch(this.CondenseLines) {
			case CONDENSE_LINES_OFF:			strCondenseLines = "CONDENSE-LINES-OFF"; break;
			case CONDENSE_LINES_FULL:			strCondenseLines = "CONDENSE-LINES-FULL"; break;
			
			// Covers CONDENSE_LINES_LAST_LINE; the three strings match what
			// setCondenseLines(String) accepts, so values round-trip.
			default: 							strCondenseLines = "CONDENSE-LINES-LAST-LINE"; break;
		}
		
		return strCondenseLines;
	}

	/*** Haal de wijze van samenvatten van bestelregels op als enumeratie. ***/
	public TerminalSettings.CondenseLinesType getCondenseLines() {
		// The null fallback equals the constructor default, so callers always receive a non-null
		// mode.
		return (this.CondenseLines != null? this.CondenseLines : TerminalSettings.CondenseLinesType.CONDENSE_LINES_LAST_LINE);
	}

	/*** Bepaal de wijze van samenvatten van bestelregels. ***/
	public void setCondenseLines(String strCondenseLines) {
		
		// Exact, case-sensitive comparison: "condense-lines-off" or an empty string ends in the
		// last-line fallback. A null argument throws NullPointerException.
		if(strCondenseLines.compareTo("CONDENSE-LINES-OFF") == 0) 						this.CondenseLines = TerminalSettings.CondenseLinesType.CONDENSE_LINES_OFF;
		else if(strCondenseLines.compareTo("CONDENSE-LINES-FULL") == 0)					this.CondenseLines = TerminalSettings.CondenseLinesType.CONDENSE_LINES_FULL;
		else if(strCondenseLines.compareTo("CONDENSE-LINES-LAST-LINE") == 0)			this.CondenseLines = TerminalSettings.CondenseLinesType.CONDENSE_LINES_LAST_LINE;
		
		else 																			this.CondenseLines = TerminalSettings.CondenseLinesType.CONDENSE_LINES_LAST_LINE;
	}

	/*** Bepaal de wijze van samenvatten van bestelregels. ***/
	public void setCondenseLines(TerminalSettings.CondenseLinesType condenseLines) {
		// Null is ignored and the previous mode kept, so this setter cannot clear the field.
		if(condenseLines != null)  this.CondenseLines = condenseLines;
	}
	
	/*** Retourneert het type actie voor het omgaan met onbekende tafelnamen. ***/
	public UnknownTableActionType getUnknownTableAction() {
		// Falls back to the same warning action the constructors set by default.
		return (this.UnknownTableAction != null? this.UnknownTableAction : UnknownTableActionType.UNKNOWN_TABLE_WARNING);
	}

	/*** Bepaal het type actie wanneer een onbekende tafelnaam wordt ingegeven. ***/
	public void setUnknownTableAction(String strUnknownTableAction) {
		// Same exact, case-sensitive matching; unrecognised text gives UNKNOWN_TABLE_WARNING and
		// null throws NullPointerException. This class offers no method that writes these strings
		// back.
		if(strUnknownTableAction.compareTo("UNKNOWN-TABLE-ALLOW") == 0) 				this.UnknownTableAction = TerminalSettings.UnknownTableActionType.UNKNOWN_TABLE_ALLOW;
		else if(strUnknownTableAction.compareTo("UNKNOWN-TABLE-WARNING") == 0)			this.UnknownTableAction = TerminalSettings.UnknownTableActionType.UNKNOWN_TABLE_WARNING;
		else if(strUnknownTableAction.compareTo("UNKNOWN-TABLE-BLOCK") == 0)			this.UnknownTableAction = TerminalSettings.UnknownTableActionType.UNKNOWN_TABLE_BLOCK;
		
		else 																			this.UnknownTableAction = TerminalSettings.UnknownTableActionType.UNKNOWN_TABLE_WARNING;
	}

	/*** Bepaal it type actie wanneer een onbekende tafelnaam wordt ingegeven. ***/
	public void setUnknownTableAction(TerminalSettings.UnknownTableActionType unknownTableAction) {
		// Null is ignored, keeping the current action.
		if(unknownTableAction != null) this.UnknownTableAction = unknownTableAction;
	}

	/*** Geef aan of altijd een teller voor de betreffende groep checkitems moet worden gegeven. ***/
	public boolean alwaysCreateCounterLine() {
		return this.AlwaysCreateCounterLine;
	}
	
	/*** Geef aan of altijd een teller voor de betreffende groep checkitems moet worden gegeven. ***/
	public void setAlwaysCreateCounterLine(boolean alwaysCreateCounterLine) {
		this.AlwaysCreateCounterLine = alwaysCreateCounterLine;
	}
	
	/*** Geef aan of de prijs van een geneest subartikel moet worden opgeteld bij de prijs van het combinatie-artikel. ***/
	public boolean addSubarticlePricesToCombinedArticles() {
		return this.AddSubarticlePricesToCombinedArticles;
	}
	
	/*** Geef aan of de prijs van een geneest subartikel moet worden opgeteld bij de prijs van het combinatie-artikel. ***/
	public void setAddSubarticlePricesToCombinedArticles(boolean addSubarticlePricesToCombinedArticles) {
		this.AddSubarticlePricesToCombinedArticles = addSubarticlePricesToCombinedArticles;
	}
	
	/*** Geef aan of er vooruitbetalingen mogelijk zijn. ***/
	public boolean allowPrepay() {
		return this.AllowPrepay;
	}
	
	/*** Geef aan of er vooruitbetalingen mogelijk zijn. ***/
	public void setAllowPrepay(boolean allowPrepay) {
		this.AllowPrepay = allowPrepay;
	}
	
	/*** Geef aan of er om het aantal couverts gevraagd moet worden. ***/
	public boolean askForNumberOfGuests() {
		return this.AskForNumberOfGuests;
	}
	
	/*** Geef aan of er om het aantal couverts gevraagd moet worden. ***/
	public void setAskForNumberOfGuests(boolean askForNumberOfGuests) {
		this.AskForNumberOfGuests = askForNumberOfGuests;
	}
	
	/*** Geef aan of een invoer voor het aantal couverts verplicht is. ***/
	public boolean requireNumberOfGuests() {
		return this.RequireNumberOfGuests;
	}
	
	/*** Geef aan of een invoer voor het aantal couverts verplicht is. ***/
	public void setRequireNumberOfGuests(boolean requireNumberOfGuests) {
		this.RequireNumberOfGuests = requireNumberOfGuests;
	}
	
	/*** Geef aan of de bediener vooraf moet worden gevraagd of de tafelnaam moet worden gewijzigd bij het aanpassen van een bestelling. ***/
	public boolean getAskToKeepTableName() {
		return this.AskToKeepTableName;
	}
	
	/*** Geef aan of de bediener vooraf moet worden gevraagd of de tafelnaam moet worden gewijzigd bij het aanpassen van een bestelling. ***/
	public void setAskToKeepTableName(boolean askToKeepTableName) {
		this.AskToKeepTableName = askToKeepTableName;
	}
	
	/*** Geef aan of het totaal op een tafel getoond moet worden. ***/
	public boolean getShowTotalAmountOnTable() {
		return this.ShowTotalAmountOnTable;
	}
	
	/*** Geef aan of het totaal op een tafel getoond moet worden. ***/
	public void setShowTotalAmountOnTable(boolean showTotalAmountOnTable) {
		this.ShowTotalAmountOnTable = showTotalAmountOnTable;
	}
	
	/*** Geef aan of het vooruitbetaald bedrag op een tafel getoond moet worden. ***/
	public boolean getShowPrepaidAmountOnTable() {
		return this.ShowPrepaidAmountOnTable;
	}
	
	/*** Geef aan of het vooruitbetaald bedrag op een tafel getoond moet worden. ***/
	public void setShowPrepaidAmountOnTable(boolean showPrepaidAmountOnTable) {
		this.ShowPrepaidAmountOnTable = showPrepaidAmountOnTable;
	}
	
}
