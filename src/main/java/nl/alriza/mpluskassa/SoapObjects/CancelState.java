/*
 * Holds an order's cancel state and converts between the enum and its hyphenated text, e.g.
 * ORDER_CANCEL_STATE_PARTIAL and "ORDER-CANCEL-STATE-PARTIAL". Text that matches no value falls
 * back to NOTHING. The state is exposed only through toString.
 */
package nl.alriza.mpluskassa.SoapObjects;

public class CancelState {

    public enum CancelStateTypes {
        ORDER_CANCEL_STATE_NOTHING, ORDER_CANCEL_STATE_PARTIAL, ORDER_CANCEL_STATE_COMPLETE,
    }

    private CancelStateTypes CancelStateType;

    public CancelState(CancelStateTypes x) {
        CancelStateType = x;
    }

    public CancelState(String x) {
        CancelStateType = FromString(x);
    }

    /**
     * The return after the switch covers any constant without a case; a null argument throws
     * NullPointerException from the switch.
     */
    public String ToString(CancelStateTypes i) {
        switch (i) {
            case ORDER_CANCEL_STATE_PARTIAL:
                return "ORDER-CANCEL-STATE-PARTIAL";
            case ORDER_CANCEL_STATE_NOTHING:
                return "ORDER-CANCEL-STATE-NOTHING";
            case ORDER_CANCEL_STATE_COMPLETE:
                return "ORDER-CANCEL-STATE-COMPLETE";
        }
        return "ORDER-CANCEL-STATE-NOTHING";
    }

    /**
     * compareTo == 0 is an exact, case-sensitive match; null input throws NullPointerException.
     */
    public CancelStateTypes FromString(String x) {
        if (x.compareTo("ORDER-CANCEL-STATE-COMPLETE") == 0)
            return CancelStateTypes.ORDER_CANCEL_STATE_COMPLETE;
        if (x.compareTo("ORDER-CANCEL-STATE-PARTIAL") == 0)
            return CancelStateTypes.ORDER_CANCEL_STATE_PARTIAL;
        if (x.compareTo("ORDER-CANCEL-STATE-NOTHING") == 0)
            return CancelStateTypes.ORDER_CANCEL_STATE_NOTHING;
        return CancelStateTypes.ORDER_CANCEL_STATE_NOTHING;
    }

    @Override
    public String toString() { return ToString(CancelStateType); }
}
