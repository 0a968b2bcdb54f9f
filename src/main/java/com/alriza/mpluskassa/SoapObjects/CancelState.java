/*
 * Holds an order's cancel state (nothing, partial or complete) and converts it to and from
 * hyphenated text such as "ORDER-CANCEL-STATE-PARTIAL". The string constructor parses with
 * FromString; toString renders with ToString.
 */
package com.alriza.mpluskassa.SoapObjects;

public class CancelState
{
    public enum CancelStateTypes
    {
        ORDER_CANCEL_STATE_NOTHING,
        ORDER_CANCEL_STATE_PARTIAL,
        ORDER_CANCEL_STATE_COMPLETE
    }

    private CancelStateTypes CancelStateType;

    public CancelState(CancelStateTypes cancelStateType)
    {
        this.CancelStateType = cancelStateType;
    }
    public CancelState(String strCancelStateType)
    {
        // Any text other than the three known values becomes ORDER_CANCEL_STATE_NOTHING.
        this.CancelStateType = FromString(strCancelStateType);
    }

    /**
     * Each constant maps to exactly one text, which FromString accepts back.
     */
    public String ToString(CancelStateTypes cancelStateType)
    {
        String strReturnValue = "ORDER-CANCEL-STATE-NOTHING";
        switch (cancelStateType) {
            case ORDER_CANCEL_STATE_NOTHING:
                strReturnValue = "ORDER-CANCEL-STATE-NOTHING";
                break;
            case ORDER_CANCEL_STATE_PARTIAL:
                strReturnValue = "ORDER-CANCEL-STATE-PARTIAL";
                break;
            case ORDER_CANCEL_STATE_COMPLETE:
                strReturnValue = "ORDER-CANCEL-STATE-COMPLETE";
                break;
        }

        return strReturnValue;
    }

    /**
     * Uses an exact, case-sensitive comparison; a null argument throws NullPointerException.
     */
    public CancelStateTypes FromString(String strCancelStateType)
    {
        CancelStateTypes ReturnValue = CancelStateTypes.ORDER_CANCEL_STATE_NOTHING;
        if(strCancelStateType.compareTo("ORDER-CANCEL-STATE-NOTHING") == 0)
            ReturnValue = CancelStateTypes.ORDER_CANCEL_STATE_NOTHING;
        else if(strCancelStateType.compareTo("ORDER-CANCEL-STATE-PARTIAL") == 0)
            ReturnValue = CancelStateTypes.ORDER_CANCEL_STATE_PARTIAL;
        else if(strCancelStateType.compareTo("ORDER-CANCEL-STATE-COMPLETE") == 0)
            ReturnValue = CancelStateTypes.ORDER_CANCEL_STATE_COMPLETE;

        return ReturnValue;
    }

    @Override
    public String toString() {
        return ToString(this.CancelStateType);
    }
}
