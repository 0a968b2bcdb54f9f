/*
 * Holds an order's delivery state and converts between the enum and its hyphenated text, e.g.
 * ORDER_DELIVERY_STATE_COMPLETE and "ORDER-DELIVERY-STATE-COMPLETE". Text that matches no value
 * falls back to NOTHING. The state is exposed only through toString.
 */
package nl.alriza.mpluskassa.SoapObjects;

public class DeliveryState {

    public enum DeliveryStateTypes {
        ORDER_DELIVERY_STATE_NOTHING, ORDER_DELIVERY_STATE_PARTIAL, ORDER_DELIVERY_STATE_COMPLETE,
    }

    private DeliveryStateTypes DeliveryStateType;

    public DeliveryState(DeliveryStateTypes x) {
        DeliveryStateType = x;
    }

    public DeliveryState(String x) {
        DeliveryStateType = FromString(x);
    }

    /**
     * A null argument throws NullPointerException from the switch; the trailing return covers any
     * constant without a case.
     */
    public String ToString(DeliveryStateTypes i) {
        switch (i) {
            case ORDER_DELIVERY_STATE_PARTIAL:
                return "ORDER-DELIVERY-STATE-PARTIAL";
            case ORDER_DELIVERY_STATE_NOTHING:
                return "ORDER-DELIVERY-STATE-NOTHING";
            case ORDER_DELIVERY_STATE_COMPLETE:
                return "ORDER-DELIVERY-STATE-COMPLETE";
        }
        return "ORDER-DELIVERY-STATE-NOTHING";
    }

    /**
     * compareTo == 0 is an exact, case-sensitive match; null input throws NullPointerException.
     */
    public DeliveryStateTypes FromString(String x) {
        if (x.compareTo("ORDER-DELIVERY-STATE-COMPLETE") == 0)
            return DeliveryStateTypes.ORDER_DELIVERY_STATE_COMPLETE;
        if (x.compareTo("ORDER-DELIVERY-STATE-PARTIAL") == 0)
            return DeliveryStateTypes.ORDER_DELIVERY_STATE_PARTIAL;
        if (x.compareTo("ORDER-DELIVERY-STATE-NOTHING") == 0)
            return DeliveryStateTypes.ORDER_DELIVERY_STATE_NOTHING;
        return DeliveryStateTypes.ORDER_DELIVERY_STATE_NOTHING;
    }

    @Override
    public String toString() { return ToString(DeliveryStateType); }
}
