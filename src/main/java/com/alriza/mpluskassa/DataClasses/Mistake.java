/*
 * Records a quantity of one article together with its unit price including VAT and its unit price
 * excluding VAT. Every field is set once by a constructor and only read afterwards.
 */
package com.alriza.mpluskassa.DataClasses;

import com.alriza.mpluskassa.SoapObjects.VatMethod;

import java.math.BigDecimal;

public class Mistake {
    private long    lArticleNumber;
    private BigDecimal bdQuantity;
    private BigDecimal bdPriceIncl;
    private BigDecimal bdPriceExcl;

    public Mistake(long articleNumber,     BigDecimal quantity, BigDecimal priceIncl, BigDecimal priceExcl) {
        lArticleNumber=     articleNumber;
        bdQuantity=         quantity;
        bdPriceIncl=        priceIncl;
        bdPriceExcl=        priceExcl;
    }

    /**
     * Takes the article number and both prices from articleOrdered, but the quantity from the
     * separate argument. articleOrdered must be non-null.
     */
    public Mistake(ArticleOrdered articleOrdered, BigDecimal itemNoteQuantity) {
        lArticleNumber=     articleOrdered.getArticleNumber();
        bdQuantity=         itemNoteQuantity;
        bdPriceIncl=        articleOrdered.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
        bdPriceExcl=        articleOrdered.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE);
    }

    public long getArticleNumber() {
        return lArticleNumber;
    }

    public BigDecimal getQuantity() {
        return bdQuantity;
    }

    public BigDecimal getPriceIncl() {
        return bdPriceIncl;
    }

    public BigDecimal getPriceExcl() {
        return bdPriceExcl;
    }
}
