/*
 * Stock record holding the free amount of one article in one stock; all fields default to zero.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.math.BigDecimal;

public class ArticleStock {

    public long articleNumber = 0L;

    public long stockId = 0L;

    public BigDecimal amountFree = BigDecimal.ZERO;
}
