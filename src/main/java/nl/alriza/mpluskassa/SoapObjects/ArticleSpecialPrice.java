/*
 * Wraps an article's special price type and converts it to and from a hyphenated text form, e.g.
 * PRICE_ASK_POSITIVE and "PRICE-ASK-POSITIVE". Any unrecognised string maps to PRICE_NORMAL, so
 * reading never fails on unknown text, but toString then yields "PRICE-NORMAL" rather than the
 * original text. priceShouldBeAsked groups the four ASK variants for callers that must prompt for
 * a price.
 */
package nl.alriza.mpluskassa.SoapObjects;

import java.io.Serializable;

import static nl.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice.ArticleSpecialPriceTypes.*;

public class ArticleSpecialPrice implements Serializable {
    public enum ArticleSpecialPriceTypes {
        PRICE_NORMAL, PRICE_FREE, PRICE_ASK_POSITIVE, PRICE_ASK_NEGATIVE, PRICE_ASK_POSITIVE_NO_POPUP,
        PRICE_ASK_NEGATIVE_NO_POPUP, PRICE_NOT_FOR_SALE, PRICE_BARCODE_PRICE, PRICE_NOT_SET
    }

    private ArticleSpecialPriceTypes ArticleSpecialPriceType;

    public ArticleSpecialPrice(ArticleSpecialPriceTypes x) {
        ArticleSpecialPriceType = x;
    }

    public ArticleSpecialPrice(String x) {
        ArticleSpecialPriceType = fromString(x);
    }

    /**
     * An explicit PRICE_NORMAL and the default share the last branch; a null argument throws
     * NullPointerException from the switch.
     */
    public String toString(ArticleSpecialPriceTypes i) {
        switch (i) {
            case PRICE_FREE: return "PRICE-FREE";
            case PRICE_ASK_POSITIVE: return "PRICE-ASK-POSITIVE";
            case PRICE_ASK_NEGATIVE: return "PRICE-ASK-NEGATIVE";
            case PRICE_ASK_POSITIVE_NO_POPUP: return "PRICE-ASK-POSITIVE-NO-POPUP";
            case PRICE_ASK_NEGATIVE_NO_POPUP: return "PRICE-ASK-NEGATIVE-NO-POPUP";
            case PRICE_NOT_FOR_SALE: return "PRICE-NOT-FOR-SALE";
            case PRICE_BARCODE_PRICE: return "PRICE-BARCODE-PRICE";
            case PRICE_NOT_SET: return "PRICE-NOT-SET";
            case PRICE_NORMAL:
            default: return "PRICE-NORMAL";
        }
    }

    /**
     * Only exact, case-sensitive matches count, so "price-free" gives PRICE_NORMAL. A null
     * argument throws NullPointerException.
     */
    public ArticleSpecialPriceTypes fromString(String x) {
        if (x.equals("PRICE-FREE"))
            return PRICE_FREE;
        else if (x.equals("PRICE-ASK-POSITIVE"))
            return PRICE_ASK_POSITIVE;
        else if (x.equals("PRICE-ASK-NEGATIVE"))
            return PRICE_ASK_NEGATIVE;
        else if (x.equals("PRICE-ASK-POSITIVE-NO-POPUP"))
            return PRICE_ASK_POSITIVE_NO_POPUP;
        else if (x.equals("PRICE-ASK-NEGATIVE-NO-POPUP"))
            return PRICE_ASK_NEGATIVE_NO_POPUP;
        else if (x.equals("PRICE-NOT-FOR-SALE"))
            return PRICE_NOT_FOR_SALE;
        else if (x.equals("PRICE-BARCODE-PRICE"))
            return PRICE_BARCODE_PRICE;
        else if (x.equals("PRICE-NOT-SET"))
            return PRICE_NOT_SET;
        else return PRICE_NORMAL;
    }

    @Override
    public String toString() { return toString(ArticleSpecialPriceType); }

    public ArticleSpecialPriceTypes getArticleSpecialPriceType() { return ArticleSpecialPriceType; }

    /**
     * True for the four ASK variants, with or without popup; every other type, including
     * PRICE_NOT_SET, gives false.
     */
    public boolean priceShouldBeAsked() {
        return ArticleSpecialPriceType == ArticleSpecialPriceTypes.PRICE_ASK_NEGATIVE
                || ArticleSpecialPriceType == ArticleSpecialPriceTypes.PRICE_ASK_NEGATIVE_NO_POPUP
                || ArticleSpecialPriceType == ArticleSpecialPriceTypes.PRICE_ASK_POSITIVE
                || ArticleSpecialPriceType == ArticleSpecialPriceTypes.PRICE_ASK_POSITIVE_NO_POPUP;
    }
}
