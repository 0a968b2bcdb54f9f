/*
 * Serializable component of an article: number, description, unit price, quantity and turnover
 * group, all set by the single constructor.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;
import java.math.BigDecimal;

public class ComponentArticle implements Serializable {

    private static final long serialVersionUID = 0L;

    public long articleNumber;

    public String description;

    public BigDecimal priceIncl;

    public BigDecimal quantity;

    public int turnoverGroup;

    public ComponentArticle(long articleNumber, String description, BigDecimal priceIncl, BigDecimal quantity, int turnoverGroup) {
        this.articleNumber = articleNumber;
        this.description = description;
        this.priceIncl = priceIncl;
        this.quantity = quantity;
        this.turnoverGroup = turnoverGroup;
    }

    /**
     * Returns price × quantity, unrounded; for example 2.50 × 3 gives 7.50. It throws if either
     * value is null.
     */
    public BigDecimal getTotalIncl() {
        return priceIncl.multiply(quantity);
    }
}
