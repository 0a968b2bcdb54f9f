/*
 * Wraps a turnover group kind and converts it between the enum, hyphenated text codes and short
 * localized labels. The string constructor parses a code with FromString, toString turns it back
 * into a code through ToString, and toNiceString looks up an abbreviation in the app's string
 * resources through the application context held by SettingsDatabase. Text that matches no code
 * becomes NOT_SET, which turns back into an empty string or a "?" label.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

public class TurnoverGroupType implements Serializable {
    private static final long serialVersionUID = 0L;
    public enum TurnoverGroupTypes { TURNOVER_GROUP_TYPE_TURNOVER,
                                     TURNOVER_GROUP_TYPE_PAYMENT,
                                     TURNOVER_GROUP_TYPE_SUSPENSE,
                                     TURNOVER_GROUP_TYPE_CASH_INFLOW,
                                     TURNOVER_GROUP_TYPE_CASH_OUTFLOW,
                                     TURNOVER_GROUP_TYPE_NOT_SET }

    private TurnoverGroupTypes turnoverGroupType;

    public TurnoverGroupType(TurnoverGroupTypes turnoverGroupType){
        this.turnoverGroupType = turnoverGroupType;
    }

    /**
     * Unknown text gives NOT_SET; a null argument throws NullPointerException from compareTo.
     */
    public TurnoverGroupType(String turnoverGroupType){
        this.turnoverGroupType = FromString(turnoverGroupType);
    }

    /**
     * Works on the parameter, not the stored field. NOT_SET falls out of the switch to "", and
     * FromString("") yields NOT_SET again, so every value round-trips:
     * TURNOVER_GROUP_TYPE_CASH_INFLOW gives "TURNOVER-GROUP-TYPE-CASH-INFLOW" and back.
     */
    public String ToString(TurnoverGroupTypes turnoverGroupType) {
        switch (turnoverGroupType) {
            case TURNOVER_GROUP_TYPE_TURNOVER: return "TURNOVER-GROUP-TYPE-TURNOVER";
            case TURNOVER_GROUP_TYPE_PAYMENT: return "TURNOVER-GROUP-TYPE-PAYMENT";
            case TURNOVER_GROUP_TYPE_SUSPENSE: return "TURNOVER-GROUP-TYPE-SUSPENSE";
            case TURNOVER_GROUP_TYPE_CASH_INFLOW: return "TURNOVER-GROUP-TYPE-CASH-INFLOW";
            case TURNOVER_GROUP_TYPE_CASH_OUTFLOW: return "TURNOVER-GROUP-TYPE-CASH-OUTFLOW";
        }
        return "";
    }

    /**
     * Matching is exact and case-sensitive, so "turnover-group-type-payment" or a code with
     * surrounding spaces gives NOT_SET.
     */
    public TurnoverGroupTypes FromString(String strTurnoverGroupType){
        if(strTurnoverGroupType.compareTo("TURNOVER-GROUP-TYPE-TURNOVER") == 0) return TurnoverGroupTypes.TURNOVER_GROUP_TYPE_TURNOVER;
        if(strTurnoverGroupType.compareTo("TURNOVER-GROUP-TYPE-PAYMENT") == 0) return TurnoverGroupTypes.TURNOVER_GROUP_TYPE_PAYMENT;
        if(strTurnoverGroupType.compareTo("TURNOVER-GROUP-TYPE-SUSPENSE") == 0) return TurnoverGroupTypes.TURNOVER_GROUP_TYPE_SUSPENSE;
        if(strTurnoverGroupType.compareTo("TURNOVER-GROUP-TYPE-CASH-INFLOW") == 0) return TurnoverGroupTypes.TURNOVER_GROUP_TYPE_CASH_INFLOW;
        if(strTurnoverGroupType.compareTo("TURNOVER-GROUP-TYPE-CASH-OUTFLOW") == 0) return TurnoverGroupTypes.TURNOVER_GROUP_TYPE_CASH_OUTFLOW;
        return TurnoverGroupTypes.TURNOVER_GROUP_TYPE_NOT_SET;
    }

    public TurnoverGroupTypes GetTurnoverGroupType() {
        return turnoverGroupType;
    }

    @Override
    public String toString(){
        return ToString(turnoverGroupType);
    }

    /**
     * Requires SettingsDatabase to hold an application context at call time; NOT_SET gives "?".
     */
    public String toNiceString(){
        switch (turnoverGroupType) {
            case TURNOVER_GROUP_TYPE_TURNOVER: return SettingsDatabase.INSTANCE.getApplicationContext().getString(R.string.turnover_abbr);
            case TURNOVER_GROUP_TYPE_PAYMENT: return SettingsDatabase.INSTANCE.getApplicationContext().getString(R.string.payment_abbr);
            case TURNOVER_GROUP_TYPE_SUSPENSE: return SettingsDatabase.INSTANCE.getApplicationContext().getString(R.string.suspense_abbr);
            case TURNOVER_GROUP_TYPE_CASH_INFLOW: return SettingsDatabase.INSTANCE.getApplicationContext().getString(R.string.cash_inflow_abbr);
            case TURNOVER_GROUP_TYPE_CASH_OUTFLOW: return SettingsDatabase.INSTANCE.getApplicationContext().getString(R.string.cash_outflow_abbr);
        }
        return "?";
    }
}
