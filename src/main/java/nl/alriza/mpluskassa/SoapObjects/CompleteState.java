/*
 * Holds an order's completion state and converts between the enum and its hyphenated text, e.g.
 * ORDER_COMPLETE_STATE_PARTIAL_DELIVERY_PENDING and
 * "ORDER-COMPLETE-STATE-PARTIAL-DELIVERY-PENDING". Unrecognised text becomes NOTHING, so a round
 * trip turns it into "ORDER-COMPLETE-STATE-NOTHING". The state is exposed only through toString.
 */
package nl.alriza.mpluskassa.SoapObjects;

public class CompleteState {

    public enum CompleteStateTypes {
        ORDER_COMPLETE_STATE_NOTHING, ORDER_COMPLETE_STATE_PARTIAL, ORDER_COMPLETE_STATE_PARTIAL_DELIVERY_PENDING, ORDER_COMPLETE_STATE_COMPLETE,
    }

    private CompleteStateTypes CompleteStateType;

    public CompleteState(CompleteStateTypes x)
    {
        CompleteStateType = x;
    }

    public CompleteState(String x)
    {
        CompleteStateType = FromString(x);
    }

    /**
     * A null argument throws NullPointerException from the switch; the trailing return covers any
     * constant without a case.
     */
    public String ToString(CompleteStateTypes i) {
        switch (i) {
            case ORDER_COMPLETE_STATE_PARTIAL:
                return "ORDER-COMPLETE-STATE-PARTIAL";
            case ORDER_COMPLETE_STATE_NOTHING:
                return "ORDER-COMPLETE-STATE-NOTHING";
            case ORDER_COMPLETE_STATE_PARTIAL_DELIVERY_PENDING:
                return "ORDER-COMPLETE-STATE-PARTIAL-DELIVERY-PENDING";
            case ORDER_COMPLETE_STATE_COMPLETE:
                return "ORDER-COMPLETE-STATE-COMPLETE";
        }
        return "ORDER-COMPLETE-STATE-NOTHING";
    }

    /**
     * Each test is an exact, case-sensitive match, so the PARTIAL-DELIVERY-PENDING and PARTIAL
     * checks do not depend on their order. Null input throws NullPointerException.
     */
    public CompleteStateTypes FromString(String x) {
        if (x.compareTo("ORDER-COMPLETE-STATE-COMPLETE") == 0)
            return CompleteStateTypes.ORDER_COMPLETE_STATE_COMPLETE;
        if (x.compareTo("ORDER-COMPLETE-STATE-PARTIAL-DELIVERY-PENDING") == 0)
            return CompleteStateTypes.ORDER_COMPLETE_STATE_PARTIAL_DELIVERY_PENDING;
        if (x.compareTo("ORDER-COMPLETE-STATE-PARTIAL") == 0)
            return CompleteStateTypes.ORDER_COMPLETE_STATE_PARTIAL;
        if (x.compareTo("ORDER-COMPLETE-STATE-NOTHING") == 0)
            return CompleteStateTypes.ORDER_COMPLETE_STATE_NOTHING;
        return CompleteStateTypes.ORDER_COMPLETE_STATE_NOTHING;
    }

    @Override
    public String toString() { return ToString(CompleteStateType); }
}
