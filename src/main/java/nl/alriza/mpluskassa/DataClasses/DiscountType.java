/*
 * Serializable wrapper around one DiscountTypes value that converts to and from upper-case
 * hyphenated names. The enum constructor stores the value directly, the string constructor maps it
 * through FromString, and toString maps it back through ToString. Unknown names fall back to
 * DISCOUNT_TYPE_NONE, so a string survives a round trip only if it is one of the listed names.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class DiscountType implements Serializable
{
    private static final long serialVersionUID = 0L;
    public static enum DiscountTypes {
        DISCOUNT_TYPE_NONE,
        DISCOUNT_TYPE_PRICE_GROUP,
        DISCOUNT_TYPE_SALES_PRICE,
        DISCOUNT_TYPE_CUSTOMER_DISCOUNT,
        DISCOUNT_TYPE_BRANCH_PRICE,
        DISCOUNT_TYPE_EXTERNAL_DISCOUNT,
        DISCOUNT_TYPE_SALE_PROMOTION,
        DISCOUNT_TYPE_SALE_PROMOTION_RETOUR
    }
    /**
     * The wrapped value; no method changes it after construction.
     */
    private DiscountTypes DiscountType_2;
    public DiscountType(DiscountTypes DiscountType)
    {
        DiscountType_2 = DiscountType;
    }
    /**
     * A null string throws inside FromString.
     */
    public DiscountType(String strDiscountType)
    {
        DiscountType_2 = FromString(strDiscountType);
    }
    /**
     * Maps each constant to its name with the underscores turned into hyphens, e.g.
     * DISCOUNT_TYPE_SALES_PRICE gives DISCOUNT-TYPE-SALES-PRICE. A null argument throws
     * NullPointerException at the switch, so toString throws if the wrapped value is null.
     */
    public String ToString(DiscountTypes DiscountType)
    {
        switch(DiscountType)
        {
            case DISCOUNT_TYPE_NONE:
                return "DISCOUNT-TYPE-NONE";
            case DISCOUNT_TYPE_PRICE_GROUP:
                return "DISCOUNT-TYPE-PRICE-GROUP";
            case DISCOUNT_TYPE_SALES_PRICE:
                return "DISCOUNT-TYPE-SALES-PRICE";
            case DISCOUNT_TYPE_CUSTOMER_DISCOUNT:
                    return "DISCOUNT-TYPE-CUSTOMER-DISCOUNT";
            case DISCOUNT_TYPE_BRANCH_PRICE:
                return "DISCOUNT-TYPE-BRANCH-PRICE";
            case DISCOUNT_TYPE_EXTERNAL_DISCOUNT:
                return "DISCOUNT-TYPE-EXTERNAL-DISCOUNT";
            case DISCOUNT_TYPE_SALE_PROMOTION:
                return "DISCOUNT-TYPE-SALE-PROMOTION";
            case DISCOUNT_TYPE_SALE_PROMOTION_RETOUR:
                return "DISCOUNT-TYPE-SALE-PROMOTION-RETOUR";
            default:
                break;
        }
        return "DISCOUNT-TYPE-NONE";
    }
    /**
     * Exact, case-sensitive match against each name. Anything else, including DISCOUNT-TYPE-NONE
     * itself and lower-case spellings, returns DISCOUNT_TYPE_NONE. A null argument throws on the
     * first compareTo.
     */
    public DiscountTypes FromString(String strDiscountType)
    {
        if(strDiscountType.compareTo("DISCOUNT-TYPE-PRICE-GROUP") == 0)
        {
            return DiscountTypes.DISCOUNT_TYPE_PRICE_GROUP;
        }
        else if(strDiscountType.compareTo("DISCOUNT-TYPE-SALES-PRICE") == 0)
        {
            return DiscountTypes.DISCOUNT_TYPE_SALES_PRICE;
        }
        else if(strDiscountType.compareTo("DISCOUNT-TYPE-CUSTOMER-DISCOUNT") == 0)
        {
            return DiscountTypes.DISCOUNT_TYPE_CUSTOMER_DISCOUNT;
        }
        else if(strDiscountType.compareTo("DISCOUNT-TYPE-BRANCH-PRICE") == 0)
        {
            return DiscountTypes.DISCOUNT_TYPE_BRANCH_PRICE;
        }
        else if(strDiscountType.compareTo("DISCOUNT-TYPE-EXTERNAL-DISCOUNT") == 0)
        {
            return DiscountTypes.DISCOUNT_TYPE_EXTERNAL_DISCOUNT;
        }
        else if(strDiscountType.compareTo("DISCOUNT-TYPE-SALE-PROMOTION") == 0)
        {
            return DiscountTypes.DISCOUNT_TYPE_SALE_PROMOTION;
        }
        else if(strDiscountType.compareTo("DISCOUNT-TYPE-SALE-PROMOTION-RETOUR") == 0)
        {
            return DiscountTypes.DISCOUNT_TYPE_SALE_PROMOTION_RETOUR;
        }
        else
        {
            return DiscountTypes.DISCOUNT_TYPE_NONE;
        }
    }
    public DiscountTypes GetDiscountType()
    {
        return DiscountType_2;
    }
    @Override
    public String toString()
    {
        return ToString(DiscountType_2);
    }
}
