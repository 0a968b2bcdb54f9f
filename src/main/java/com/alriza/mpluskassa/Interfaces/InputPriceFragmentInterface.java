/*
 * Callbacks a price input popup uses to report a single amount, a cancel, a price, or a new
 * ordered article.
 */
package com.alriza.mpluskassa.Interfaces;

import com.alriza.mpluskassa.DataClasses.ArticleOrdered;

import java.math.BigDecimal;

/**
 * Interface fired by the input fragment popup View.
 */

public interface InputPriceFragmentInterface {
    public void InputPriceFragmentInterface_onOkSingle( BigDecimal input );
    public void InputPriceFragmentInterface_onCancel(  );
    /**
     * Overloads that the compiler picks by argument type: BigDecimal or ArticleOrdered.
     */
    public void InputPriceFragmentInterface_onOk( BigDecimal PriceInPp );
    public void InputPriceFragmentInterface_onOk( ArticleOrdered NewItem);
}
