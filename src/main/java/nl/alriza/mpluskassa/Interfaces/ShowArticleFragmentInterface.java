/*
 * Lookup contract: given a PLU string and a BigDecimal amount, the implementer returns an
 * MplusArticle or may throw MultiplePLUException.
 */
package nl.alriza.mpluskassa.Interfaces;

import java.math.BigDecimal;

import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.Exceptions.MultiplePLUException;

public interface ShowArticleFragmentInterface {
    public MplusArticle showArticleFragment_FindPLU(String sPLU, BigDecimal iAmount) throws MultiplePLUException;
}
