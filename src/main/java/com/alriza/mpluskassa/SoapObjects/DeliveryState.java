/*
 * Holds an order's delivery state (nothing, partial or complete) and converts it to and from
 * hyphenated text such as "ORDER-DELIVERY-STATE-COMPLETE". The string constructor parses with
 * FromString; toString renders with ToString.
 */
package com.alriza.mpluskassa.SoapObjects;

public class DeliveryState
{
    public enum DeliveryStateTypes
    {
        ORDER_DELIVERY_STATE_NOTHING,
        ORDER_DELIVERY_STATE_PARTIAL,
        ORDER_DELIVERY_STATE_COMPLETE
    }

    private DeliveryStateTypes DeliveryStateType;

    public DeliveryState(DeliveryStateTypes deliveryStateType)
    {
        this.DeliveryStateType = deliveryStateType;
    }
    public DeliveryState(String strDeliveryStateType)
    {
        // Any text other than the three known values becomes ORDER_DELIVERY_STATE_NOTHING.
        this.DeliveryStateType = FromString(strDeliveryStateType);
    }

    /**
     * Each constant maps to one text, which FromString accepts back.
     */
    public String ToString(DeliveryStateTypes deliveryStateType)
    {
        String strReturnValue = "ORDER-DELIVERY-STATE-NOTHING";
        switch (deliveryStateType) {
            case ORDER_DELIVERY_STATE_NOTHING:
                strReturnValue = "ORDER-DELIVERY-STATE-NOTHING";
                break;
            case ORDER_DELIVERY_STATE_PARTIAL:
                strReturnValue = "ORDER-DELIVERY-STATE-PARTIAL";
                break;
            case ORDER_DELIVERY_STATE_COMPLETE:
                strReturnValue = "ORDER-DELIVERY-STATE-COMPLETE";
                break;
        }

        return strReturnValue;
    }

    /**
     * Uses exact, case-sensitive matching; a null argument throws NullPointerException.
     */
    public DeliveryStateTypes FromString(String strDeliveryStateType)
    {
        DeliveryStateTypes ReturnValue = DeliveryStateTypes.ORDER_DELIVERY_STATE_NOTHING;
        if(strDeliveryStateType.compareTo("ORDER-DELIVERY-STATE-NOTHING") == 0)
            ReturnValue = DeliveryStateTypes.ORDER_DELIVERY_STATE_NOTHING;
        else if(strDeliveryStateType.compareTo("ORDER-DELIVERY-STATE-PARTIAL") == 0)
            ReturnValue = DeliveryStateTypes.ORDER_DELIVERY_STATE_PARTIAL;
        else if(strDeliveryStateType.compareTo("ORDER-DELIVERY-STATE-COMPLETE") == 0)
            ReturnValue = DeliveryStateTypes.ORDER_DELIVERY_STATE_COMPLETE;

        return ReturnValue;
    }

    @Override
    public String toString() {
        return ToString(this.DeliveryStateType);
    }
}
