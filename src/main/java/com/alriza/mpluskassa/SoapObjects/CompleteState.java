/*
 * Holds an order's completion state, which is one of four kinds including partial with delivery
 * pending. It converts that state to and from hyphenated text such as
 * "ORDER-COMPLETE-STATE-PARTIAL-DELIVERY-PENDING". The string constructor parses with FromString
 * and toString renders with ToString, so each known text round-trips unchanged.
 */
package com.alriza.mpluskassa.SoapObjects;

public class CompleteState
{
    public enum CompleteStateTypes
    {
        ORDER_COMPLETE_STATE_NOTHING,
        ORDER_COMPLETE_STATE_PARTIAL,
        ORDER_COMPLETE_STATE_PARTIAL_DELIVERY_PENDING,
        ORDER_COMPLETE_STATE_COMPLETE
    }

    private CompleteStateTypes CompleteStateType;

    public CompleteState(CompleteStateTypes completeStateType)
    {
        this.CompleteStateType = completeStateType;
    }
    public CompleteState(String strCompleteStateType)
    {
        // Any text that does not match a known value becomes ORDER_COMPLETE_STATE_NOTHING.
        this.CompleteStateType = FromString(strCompleteStateType);
    }

    /**
     * Each of the four constants maps to one text, which FromString accepts back.
     */
    public String ToString(CompleteStateTypes completeStateType)
    {
        String strReturnValue = "ORDER-COMPLETE-STATE-NOTHING";
        switch (completeStateType) {
            case ORDER_COMPLETE_STATE_NOTHING:
                strReturnValue = "ORDER-COMPLETE-STATE-NOTHING";
                break;
            case ORDER_COMPLETE_STATE_PARTIAL:
                strReturnValue = "ORDER-COMPLETE-STATE-PARTIAL";
                break;
            case ORDER_COMPLETE_STATE_PARTIAL_DELIVERY_PENDING:
                strReturnValue = "ORDER-COMPLETE-STATE-PARTIAL-DELIVERY-PENDING";
                break;
            case ORDER_COMPLETE_STATE_COMPLETE:
                strReturnValue = "ORDER-COMPLETE-STATE-COMPLETE";
                break;
        }

        return strReturnValue;
    }

    /**
     * Uses exact, case-sensitive matching; a null argument throws NullPointerException.
     */
    public CompleteStateTypes FromString(String strCompleteStateType)
    {
        CompleteStateTypes ReturnValue = CompleteStateTypes.ORDER_COMPLETE_STATE_NOTHING;
        if(strCompleteStateType.compareTo("ORDER-COMPLETE-STATE-NOTHING") == 0)
            ReturnValue = CompleteStateTypes.ORDER_COMPLETE_STATE_NOTHING;
        else if(strCompleteStateType.compareTo("ORDER-COMPLETE-STATE-PARTIAL-DELIVERY-PENDING") == 0)
            ReturnValue = CompleteStateTypes.ORDER_COMPLETE_STATE_PARTIAL_DELIVERY_PENDING;
        else if(strCompleteStateType.compareTo("ORDER-COMPLETE-STATE-PARTIAL") == 0)
            ReturnValue = CompleteStateTypes.ORDER_COMPLETE_STATE_PARTIAL;
        else if(strCompleteStateType.compareTo("ORDER-COMPLETE-STATE-COMPLETE") == 0)
            ReturnValue = CompleteStateTypes.ORDER_COMPLETE_STATE_COMPLETE;

        return ReturnValue;
    }

    @Override
    public String toString() {
        return ToString(this.CompleteStateType);
    }
}
