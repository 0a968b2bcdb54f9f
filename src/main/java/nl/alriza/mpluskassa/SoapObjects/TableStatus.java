/*
 * Converts a table status between its enum constants and hyphenated upper-case strings, and holds
 * one status per instance. The String constructor parses through FromString, and toString renders
 * the held value through ToString, so any of the six known strings round-trips unchanged.
 */
package nl.alriza.mpluskassa.SoapObjects;

@Deprecated
public class TableStatus {
	public TableStatus(TableStatusTypes TableStatusType) {
		this.TableStatusType = TableStatusType;
	}

	public TableStatus(String TableStatusTypeString) {
		this.TableStatusType = FromString(TableStatusTypeString);
	}
	
	private TableStatusTypes TableStatusType;
	
	/**
	 * Maps the argument, not the stored field, to its hyphenated text. The default branch shares
	 * the receipt-printed text, and a null argument throws NullPointerException at the switch.
	 */
	public String ToString(TableStatusTypes TableStatusType) {
		switch (TableStatusType) {
			case TABLE_STATUS_OPEN:
				return "TABLE-STATUS-OPEN";
			case TABLE_STATUS_ORDER_READY_TO_BE_SERVED:
				return "TABLE-STATUS-ORDER-READY-TO-BE-SERVED";
			case TABLE_STATUS_TAKEN:
				return "TABLE-STATUS-TAKEN";
			case TABLE_STATUS_TAKEN_AND_ACTION_REQUIRED:
				return "TABLE-STATUS-TAKEN-AND-ACTION-REQUIRED";
			case TABLE_STATUS_TAKEN_AND_TIME_LIMIT_REACHED:
				return "TABLE-STATUS-TAKEN-AND-TIME-LIMIT-REACHED";
			case TABLE_STATUS_TAKEN_AND_RECEIPT_PRINTED:
			default:
				return "TABLE-STATUS-TAKEN-AND-RECEIPT-PRINTED";
		}
	}
	
	public TableStatusTypes FromString(String TableStatusString) {
		// Matching is exact and case-sensitive. Any unmatched string, including an empty one,
		// yields TABLE_STATUS_OPEN, while null throws NullPointerException at compareTo. For
		// example, "table-status-taken" gives OPEN.
		if (TableStatusString.compareTo("TABLE-STATUS-OPEN") == 0)
			return TableStatusTypes.TABLE_STATUS_OPEN;
		else if (TableStatusString.compareTo("TABLE-STATUS-TAKEN") == 0)
			return TableStatusTypes.TABLE_STATUS_TAKEN;
		else if (TableStatusString.compareTo("TABLE-STATUS-TAKEN-AND-RECEIPT-PRINTED") == 0)
			return TableStatusTypes.TABLE_STATUS_TAKEN_AND_RECEIPT_PRINTED;
		else if (TableStatusString.compareTo("TABLE-STATUS-TAKEN-AND-ACTION-REQUIRED") == 0)
			return TableStatusTypes.TABLE_STATUS_TAKEN_AND_ACTION_REQUIRED;
		else if (TableStatusString.compareTo("TABLE-STATUS-TAKEN-AND-TIME-LIMIT-REACHED") == 0)
			return TableStatusTypes.TABLE_STATUS_TAKEN_AND_TIME_LIMIT_REACHED;
		else if (TableStatusString.compareTo("TABLE-STATUS-ORDER-READY-TO-BE-SERVED") == 0)
			return TableStatusTypes.TABLE_STATUS_ORDER_READY_TO_BE_SERVED;

		return TableStatusTypes.TABLE_STATUS_OPEN;
	}
	
	public enum TableStatusTypes {
		TABLE_STATUS_OPEN,
		TABLE_STATUS_TAKEN,
		TABLE_STATUS_TAKEN_AND_RECEIPT_PRINTED,
		TABLE_STATUS_TAKEN_AND_ACTION_REQUIRED,
		TABLE_STATUS_TAKEN_AND_TIME_LIMIT_REACHED,
		TABLE_STATUS_ORDER_READY_TO_BE_SERVED
	}
	
	public TableStatusTypes GetTableStatusType() {
		return TableStatusType;
	}

	@Override
	public String toString() {
		return ToString(TableStatusType);
	}
}
