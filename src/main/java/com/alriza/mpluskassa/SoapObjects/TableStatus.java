/*
 * Holds one table state and converts it between the enum and hyphenated text constants, such as
 * TABLE_STATUS_TAKEN and "TABLE-STATUS-TAKEN". The string constructor parses through FromString,
 * and toString formats the stored value through ToString.
 */
package com.alriza.mpluskassa.SoapObjects;

/*** Status van een tafel. ***/
public class TableStatus {

	/*** Enumeratie van de mogelijke statussen waarin een tafel zich kan bevinden. ***/
	public enum TableStatusTypes {
		TABLE_STATUS_OPEN,
		TABLE_STATUS_TAKEN,
		TABLE_STATUS_TAKEN_AND_RECEIPT_PRINTED,
		TABLE_STATUS_TAKEN_AND_ACTION_REQUIRED,
		TABLE_STATUS_TAKEN_AND_TIME_LIMIT_REACHED,
		TABLE_STATUS_ORDER_READY_TO_BE_SERVED
	}

	// Membervariabelen
	private TableStatusTypes	TableStatusType;

	/*** Constructor. Gebruik hier de enum. ***/
	public TableStatus(TableStatusTypes tableStatusType) {
		// No null check here: a null enum is stored as is, and a later toString then throws
		// NullPointerException from the switch in ToString.
		this.TableStatusType = tableStatusType;
	}

	/*** Constructor. Gebruik hier de String. ***/
	public TableStatus(String strTableStatusType) {
		// A null string throws NullPointerException at compareTo, and unrecognised text gives
		// TABLE_STATUS_OPEN.
		this.TableStatusType = this.FromString(strTableStatusType);
	}

	/*** Comverteer de code naar een (constante) string. ***/
	public String ToString(TableStatusTypes tableStatusType) {
		String strTableStatusType;

		switch(tableStatusType) {
			case TABLE_STATUS_OPEN:									strTableStatusType = "TABLE-STATUS-OPEN"; break;
			case TABLE_STATUS_TAKEN:								strTableStatusType = "TABLE-STATUS-TAKEN"; break;
			case TABLE_STATUS_TAKEN_AND_RECEIPT_PRINTED:			strTableStatusType = "TABLE-STATUS-TAKEN-AND-RECEIPT-PRINTED"; break;
			case TABLE_STATUS_TAKEN_AND_ACTION_REQUIRED:			strTableStatusType = "TABLE-STATUS-TAKEN-AND-ACTION-REQUIRED"; break;
			case TABLE_STATUS_TAKEN_AND_TIME_LIMIT_REACHED:			strTableStatusType = "TABLE-STATUS-TAKEN-AND-TIME-LIMIT-REACHED"; break;
			case TABLE_STATUS_ORDER_READY_TO_BE_SERVED:				strTableStatusType = "TABLE-STATUS-ORDER-READY-TO-BE-SERVED"; break;

			// Unreachable while every constant has its own case; it applies only to a constant
			// added to the enum without a case here.
			default: 									strTableStatusType = "TABLE-STATUS-TAKEN-AND-RECEIPT-PRINTED"; break;
		}

		return strTableStatusType;
	}

	/*** Converteer de constante naar een code, ***/
	public TableStatusTypes FromString(String strTableStatusType) {
		TableStatusTypes tableStatusType;

		// compareTo returns 0 only for identical text, so matching is exact and case-sensitive:
		// "table-status-open" or a value with a trailing space falls through to the last else.
		if(strTableStatusType.compareTo("TABLE-STATUS-OPEN") == 0) 							tableStatusType = TableStatusTypes.TABLE_STATUS_OPEN;
		else if(strTableStatusType.compareTo("TABLE-STATUS-TAKEN") == 0)						tableStatusType = TableStatusTypes.TABLE_STATUS_TAKEN;
		else if(strTableStatusType.compareTo("TABLE-STATUS-TAKEN-AND-RECEIPT-PRINTED") == 0) 	tableStatusType = TableStatusTypes.TABLE_STATUS_TAKEN_AND_RECEIPT_PRINTED;
		else if(strTableStatusType.compareTo("TABLE-STATUS-TAKEN-AND-ACTION-REQUIRED") == 0) 	tableStatusType = TableStatusTypes.TABLE_STATUS_TAKEN_AND_ACTION_REQUIRED;
		else if(strTableStatusType.compareTo("TABLE-STATUS-TAKEN-AND-TIME-LIMIT-REACHED") == 0)	tableStatusType = TableStatusTypes.TABLE_STATUS_TAKEN_AND_TIME_LIMIT_REACHED;
		else if(strTableStatusType.compareTo("TABLE-STATUS-ORDER-READY-TO-BE-SERVED") == 0)  	tableStatusType = TableStatusTypes.TABLE_STATUS_ORDER_READY_TO_BE_SERVED;

		else 																									tableStatusType = TableStatusTypes.TABLE_STATUS_OPEN;

		// Unrecognised text, including the empty string, ends here as TABLE_STATUS_OPEN, so
		// ToString(FromString(s)) gives "TABLE-STATUS-OPEN" rather than s.
		return tableStatusType;
	}

	/*** Haal de waarde van de status van de tafel op. ***/
	public TableStatusTypes GetTableStatusType() {
		return this.TableStatusType;
	}

	/*** Methodes. ****/
	@Override
	public String toString() {
		// Example: new TableStatus("TABLE-STATUS-TAKEN").toString() gives "TABLE-STATUS-TAKEN"
		// again.
		return this.ToString(this.TableStatusType);
	}
}
