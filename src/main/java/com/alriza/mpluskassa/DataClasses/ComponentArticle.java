/*
 * Serializable line for a component article: number, description, quantity, and an Incl and an
 * Excl price, with totals derived as price times quantity. Getters map a null amount to zero, so
 * totals never fail on missing values.
 */
package com.alriza.mpluskassa.DataClasses;

import java.io.Serializable;
import java.math.BigDecimal;

public class ComponentArticle implements Serializable {
    private static final long serialVersionUID = 0;

    private String strDescription;
    private long lArticleNumber;
    private BigDecimal bdQuantity;
    private BigDecimal bdPriceIncl;
    private BigDecimal bdPriceExcl;

    /**
     * The Excl price is not set here, so getPriceExcl and getTotalExcl yield zero until
     * setPriceExcl is called.
     */
    public ComponentArticle(long lArticleNumber, String strDescription, BigDecimal bdPriceIncl, BigDecimal bdQuantity) {
        this.lArticleNumber = lArticleNumber;
        this.strDescription = strDescription;
        this.bdPriceIncl = bdPriceIncl;
        this.bdQuantity = bdQuantity;
    }

    public long getArticleNumber() {
        return lArticleNumber;
    }

    public void setArticleNumber(long iArticleNumber) {
        this.lArticleNumber = iArticleNumber;
    }

    public String getDescription() {
        return strDescription;
    }

    public void setDescription(String strDescription) {
        this.strDescription = strDescription;
    }

    public BigDecimal getPriceIncl() {
        return bdPriceIncl == null ? BigDecimal.ZERO : bdPriceIncl;
    }

    public void setPriceIncl(BigDecimal bdPriceIncl) {
        this.bdPriceIncl = bdPriceIncl;
    }

    public BigDecimal getPriceExcl() {
        return bdPriceExcl == null ? BigDecimal.ZERO : bdPriceExcl;
    }

    public void setPriceExcl(BigDecimal bdPriceExcl) {
        this.bdPriceExcl = bdPriceExcl;
    }

    public BigDecimal getQuantity() {
        return bdQuantity == null ? BigDecimal.ZERO : bdQuantity;
    }

    public void setQuantity(BigDecimal bdQuantity) {
        this.bdQuantity = bdQuantity;
    }

    /**
     * Multiplies the zero-for-null getters; e.g. price 2.50 and quantity 3 give 7.50, and a
     * missing quantity gives 0.
     */
    public BigDecimal getTotalIncl() {
        return  getPriceIncl() != null ? getPriceIncl().multiply(getQuantity()) : null;
    }

    /**
     * Same rule for the Excl price, which stays zero unless set after construction.
     */
    public BigDecimal getTotalExcl() {
        return getPriceExcl() != null ? getPriceExcl().multiply(getQuantity()) : null;
    }
}
