/*
 * Wraps one of five turnover group kinds, or NOT_SET, and converts it to and from the hyphenated
 * text form used in exchanged data. ToString and FromString are exact inverses for the five named
 * kinds, and NOT_SET maps to an empty string, which parses back to NOT_SET. toNiceString gives a
 * short localized label from the app's string resources through the SettingsDatabase context
 * instead.
 */
package com.alriza.mpluskassa.DataClasses;

import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;

import java.io.Serializable;

public class TurnoverGroupType implements Serializable {
    private static final long serialVersionUID = 0;

    public enum TurnoverGroupTypes {
        TURNOVER_GROUP_TYPE_TURNOVER,
        TURNOVER_GROUP_TYPE_PAYMENT,
        TURNOVER_GROUP_TYPE_SUSPENSE,
        TURNOVER_GROUP_TYPE_CASH_INFLOW,
        TURNOVER_GROUP_TYPE_CASH_OUTFLOW,
        /**
         * Fallback for any text FromString does not recognise; it has no text form of its own.
         */
        TURNOVER_GROUP_TYPE_NOT_SET
    }

    private TurnoverGroupTypes turnoverGroupTypeValue;

    public TurnoverGroupType(TurnoverGroupTypes turnoverGroupType) {
        turnoverGroupTypeValue = turnoverGroupType;
    }

    /**
     * Parses through FromString, so unknown text gives NOT_SET, and null text throws from
     * compareTo before any field is set.
     */
    public TurnoverGroupType(String strTurnoverGroupType) {
        turnoverGroupTypeValue = FromString(strTurnoverGroupType);
    }

    /**
     * NOT_SET matches no case and yields an empty string; a null argument makes the switch throw a
     * NullPointerException.
     */
    public String ToString(TurnoverGroupTypes turnoverGroupType) {
        String strRet = "";

        switch (turnoverGroupType) {
            case TURNOVER_GROUP_TYPE_TURNOVER:
                strRet = "TURNOVER-GROUP-TYPE-TURNOVER";
                break;
            case TURNOVER_GROUP_TYPE_PAYMENT:
                strRet = "TURNOVER-GROUP-TYPE-PAYMENT";
                break;
            case TURNOVER_GROUP_TYPE_SUSPENSE:
                strRet = "TURNOVER-GROUP-TYPE-SUSPENSE";
                break;
            case TURNOVER_GROUP_TYPE_CASH_INFLOW:
                strRet = "TURNOVER-GROUP-TYPE-CASH-INFLOW";
                break;
            case TURNOVER_GROUP_TYPE_CASH_OUTFLOW:
                strRet = "TURNOVER-GROUP-TYPE-CASH-OUTFLOW";
                break;
        }

        return strRet;
    }

    /**
     * Exact, case-sensitive comparison: "TURNOVER-GROUP-TYPE-PAYMENT" gives PAYMENT, while
     * "turnover-group-type-payment" or a value with spaces falls back to NOT_SET.
     */
    public TurnoverGroupTypes FromString(String strTurnoverGroupType) {
        TurnoverGroupTypes retval = TurnoverGroupTypes.TURNOVER_GROUP_TYPE_NOT_SET;
        if (strTurnoverGroupType.compareTo("TURNOVER-GROUP-TYPE-TURNOVER") == 0) {
            retval = TurnoverGroupTypes.TURNOVER_GROUP_TYPE_TURNOVER;
        } else if (strTurnoverGroupType.compareTo("TURNOVER-GROUP-TYPE-PAYMENT") == 0) {
            retval = TurnoverGroupTypes.TURNOVER_GROUP_TYPE_PAYMENT;
        } else if (strTurnoverGroupType.compareTo("TURNOVER-GROUP-TYPE-SUSPENSE") == 0) {
            retval = TurnoverGroupTypes.TURNOVER_GROUP_TYPE_SUSPENSE;
        } else if (strTurnoverGroupType.compareTo("TURNOVER-GROUP-TYPE-CASH-INFLOW") == 0) {
            retval = TurnoverGroupTypes.TURNOVER_GROUP_TYPE_CASH_INFLOW;
        } else if (strTurnoverGroupType.compareTo("TURNOVER-GROUP-TYPE-CASH-OUTFLOW") == 0) {
            retval = TurnoverGroupTypes.TURNOVER_GROUP_TYPE_CASH_OUTFLOW;
        }

        return retval;
    }

    public TurnoverGroupTypes GetTurnoverGroupType() {
        return turnoverGroupTypeValue;
    }

    /**
     * Returns the same hyphenated text that FromString accepts, so new
     * TurnoverGroupType(t.toString()) rebuilds an equal kind.
     */
    public String toString() {
        return ToString(turnoverGroupTypeValue);
    }

    /**
     * Needs the SettingsDatabase context to be available, since each label is a resource lookup.
     */
    public String toNiceString() {
        String strRet = "";

        switch (turnoverGroupTypeValue) {
            case TURNOVER_GROUP_TYPE_TURNOVER:
                strRet = SettingsDatabase.INSTANCE.getContext().getString(R.string.turnover_abbr);
                break;
            case TURNOVER_GROUP_TYPE_PAYMENT:
                strRet = SettingsDatabase.INSTANCE.getContext().getString(R.string.payment_abbr);
                break;
            case TURNOVER_GROUP_TYPE_SUSPENSE:
                strRet = SettingsDatabase.INSTANCE.getContext().getString(R.string.suspense_abbr);
                break;
            case TURNOVER_GROUP_TYPE_CASH_INFLOW:
                strRet = SettingsDatabase.INSTANCE.getContext().getString(R.string.cash_inflow_abbr);
                break;
            case TURNOVER_GROUP_TYPE_CASH_OUTFLOW:
                strRet = SettingsDatabase.INSTANCE.getContext().getString(R.string.cash_outflow_abbr);
                break;
            // NOT_SET shows as a question mark instead of an empty label.
            default:
                strRet = "?";
                break;
        }

        return strRet;
    }

}
