/*
 * Maps a discount type between an enum value and a fixed hyphenated text label, and wraps one such
 * value. An instance can be built from either form. toString gives the label back through
 * ToString, and FromString reads it, so a label written by one parses back to the same value with
 * the other.
 */
package com.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class DiscountType implements Serializable {
    private static final long   serialVersionUID = 0;

    // Public types
    public enum                 DiscountTypes {DISCOUNT_TYPE_NONE, DISCOUNT_TYPE_PRICE_GROUP, DISCOUNT_TYPE_SALES_PRICE, DISCOUNT_TYPE_CUSTOMER_DISCOUNT, DISCOUNT_TYPE_BRANCH_PRICE}

    // Private variables
    private DiscountTypes discountType;

    // Public functions
    public DiscountType(DiscountTypes discountType)     {this.discountType = discountType;}
    /**
     * Text that matches none of the known labels yields DISCOUNT_TYPE_NONE rather than an error.
     */
    public DiscountType(String strDiscountType)         {discountType = FromString(strDiscountType);}

    /**
     * Each enum value other than NONE has its own label. NONE falls to the default branch and
     * gives "DISCOUNT-TYPE-NONE", the same value FromString falls back to.
     */
    public String  ToString(DiscountTypes discountType)
    { String strResult;
        switch (discountType)
        { case DISCOUNT_TYPE_PRICE_GROUP:       strResult = "DISCOUNT-TYPE-PRICE-GROUP";                            break;
          case DISCOUNT_TYPE_SALES_PRICE:       strResult = "DISCOUNT-TYPE-SALES-PRICE";                            break;
          case DISCOUNT_TYPE_CUSTOMER_DISCOUNT: strResult = "DISCOUNT-TYPE-CUSTOMER-DISCOUNT";                      break;
          case DISCOUNT_TYPE_BRANCH_PRICE:      strResult = "DISCOUNT-TYPE-BRANCH-PRICE";                           break;
          default:                              strResult = "DISCOUNT-TYPE-NONE";                                   break;}
        return strResult;}

    /**
     * Matching is exact and case-sensitive because compareTo returns 0 only for equal strings, so
     * "discount-type-price-group" yields DISCOUNT_TYPE_NONE. The argument must not be null,
     * because compareTo is called on it.
     */
    public DiscountTypes   FromString(String strDiscountType)
    { DiscountTypes DiscountTypeResult;
        if      (strDiscountType.compareTo("DISCOUNT-TYPE-PRICE-GROUP")==0)         DiscountTypeResult = DiscountTypes.DISCOUNT_TYPE_PRICE_GROUP;
        else if (strDiscountType.compareTo("DISCOUNT-TYPE-SALES-PRICE")==0)         DiscountTypeResult = DiscountTypes.DISCOUNT_TYPE_SALES_PRICE;
        else if (strDiscountType.compareTo("DISCOUNT-TYPE-CUSTOMER-DISCOUNT")==0)   DiscountTypeResult = DiscountTypes.DISCOUNT_TYPE_CUSTOMER_DISCOUNT;
        else if (strDiscountType.compareTo("DISCOUNT-TYPE-BRANCH-PRICE")==0)        DiscountTypeResult = DiscountTypes.DISCOUNT_TYPE_BRANCH_PRICE;
        else                                                                        DiscountTypeResult = DiscountTypes.DISCOUNT_TYPE_NONE;
        return DiscountTypeResult;}

    public DiscountTypes   GetDiscountType() {return discountType;}
    public String          toString()        {return ToString(discountType);}
}
