/*
 * Three callbacks an implementer must handle: an ok that carries two ArticleOrdered lists, a
 * cancel with no data, and a return that carries a BigDecimal amount.
 */
package nl.alriza.mpluskassa.Interfaces;

import java.math.BigDecimal;
import java.util.ArrayList;

import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;

public interface InputPriceFragmentInterface {
    public void InputPriceFragmentInterface_onOk(ArrayList<ArticleOrdered> newOrderArticles, ArrayList<ArticleOrdered> orderArticlesToRemoveFromLocalOrder);
    public void InputPriceFragmentInterface_onCancel();
    public void InputPriceFragmentInterface_onReturn(BigDecimal iAmount);
}
