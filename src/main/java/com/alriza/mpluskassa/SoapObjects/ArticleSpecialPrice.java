/*
 * Holds one of six special price kinds and converts it to and from hyphenated text, for example
 * PRICE_ASK_POSITIVE and "PRICE-ASK-POSITIVE". The string constructor parses through FromString
 * and toString renders through ToString, so each of the six known strings round-trips unchanged.
 */
package com.alriza.mpluskassa.SoapObjects;

public class ArticleSpecialPrice
{
    /**
     * The six price kinds, each paired with one hyphenated text in ToString and FromString.
     */
    public enum ArticleSpecialPriceTypes
    {
        PRICE_NORMAL,
        PRICE_FREE,
        PRICE_ASK_POSITIVE,
        PRICE_ASK_NEGATIVE,
        PRICE_ASK_POSITIVE_NO_POPUP,
        PRICE_ASK_NEGATIVE_NO_POPUP
    }

    private ArticleSpecialPriceTypes ArticleSpecialPriceType;

    public ArticleSpecialPrice(ArticleSpecialPriceTypes articleSpecialPriceType)
    {
        this.ArticleSpecialPriceType = articleSpecialPriceType;
    }
    public ArticleSpecialPrice(String strArticleSpecialPriceType)
    {
        // Unrecognised text becomes PRICE_NORMAL; a null string throws NullPointerException at the
        // first compareTo.
        this.ArticleSpecialPriceType = FromString(strArticleSpecialPriceType);
    }

    /**
     * Maps each constant to its text; the initial value is the PRICE_NORMAL text.
     */
    public String ToString(ArticleSpecialPriceTypes articleSpecialPriceType)
    {
        String strReturnValue = "PRICE-NORMAL";
        switch (articleSpecialPriceType) {
            case PRICE_NORMAL:
                strReturnValue = "PRICE-NORMAL";
                break;
            case PRICE_FREE:
                strReturnValue = "PRICE-FREE";
                break;
            case PRICE_ASK_POSITIVE:
                strReturnValue = "PRICE-ASK-POSITIVE";
                break;
            case PRICE_ASK_NEGATIVE:
                strReturnValue = "PRICE-ASK-NEGATIVE";
                break;
            case PRICE_ASK_POSITIVE_NO_POPUP:
                strReturnValue = "PRICE-ASK-POSITIVE-NO-POPUP";
                break;
            case PRICE_ASK_NEGATIVE_NO_POPUP:
                strReturnValue = "PRICE-ASK-NEGATIVE-NO-POPUP";
                break;
        }

        return strReturnValue;
    }

    /**
     * Matching is exact and case-sensitive, so "price-free" or "PRICE-FREE " falls through to
     * PRICE_NORMAL.
     */
    public ArticleSpecialPriceTypes FromString(String strArticleSpecialPriceType)
    {
        ArticleSpecialPriceTypes ReturnValue = ArticleSpecialPriceTypes.PRICE_NORMAL;
        if(strArticleSpecialPriceType.compareTo("PRICE-NORMAL") == 0)
            ReturnValue = ArticleSpecialPriceTypes.PRICE_NORMAL;
        else if(strArticleSpecialPriceType.compareTo("PRICE-FREE") == 0)
            ReturnValue = ArticleSpecialPriceTypes.PRICE_FREE;
        else if(strArticleSpecialPriceType.compareTo("PRICE-ASK-POSITIVE") == 0)
            ReturnValue = ArticleSpecialPriceTypes.PRICE_ASK_POSITIVE;
        else if(strArticleSpecialPriceType.compareTo("PRICE-ASK-NEGATIVE") == 0)
            ReturnValue = ArticleSpecialPriceTypes.PRICE_ASK_NEGATIVE;
        else if(strArticleSpecialPriceType.compareTo("PRICE-ASK-POSITIVE-NO-POPUP") == 0)
            ReturnValue = ArticleSpecialPriceTypes.PRICE_ASK_POSITIVE_NO_POPUP;
        else if(strArticleSpecialPriceType.compareTo("PRICE-ASK-NEGATIVE-NO-POPUP") == 0)
            ReturnValue = ArticleSpecialPriceTypes.PRICE_ASK_NEGATIVE_NO_POPUP;

        return ReturnValue;
    }

    /**
     * Gives the text form of the held kind.
     */
    @Override
    public String toString() {
        return ToString(this.ArticleSpecialPriceType);
    }

    public ArticleSpecialPriceTypes getArticleSpecialPriceType() {
        return ArticleSpecialPriceType;
    }
}
