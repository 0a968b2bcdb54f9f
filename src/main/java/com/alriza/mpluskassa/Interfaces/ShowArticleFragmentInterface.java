/*
 * Host callbacks for an article fragment: one reports a selected article with its name flags and
 * multiplier, the other looks up an article by PLU string.
 */
package com.alriza.mpluskassa.Interfaces;

import com.alriza.mpluskassa.DataClasses.MplusArticle;
import com.alriza.mpluskassa.Exceptions.MultiplePLUException;

import java.math.BigDecimal;

public interface ShowArticleFragmentInterface
{
    void showArticleFragment_Article_onSelect(long lArticle_Nr, String sArticleName, boolean bFoundWeighedArticleNameOnEnd, boolean bFoundOpenPriceArticleNameOnEnd, boolean bSingle, BigDecimal bdMultiplier);

    /**
     * Declares the checked MultiplePLUException, so every caller must catch or rethrow it.
     */
    MplusArticle showArticleFragment_FindPLU(String sPLUnumber, BigDecimal bdMultiplier)
            throws
            MultiplePLUException;
}
