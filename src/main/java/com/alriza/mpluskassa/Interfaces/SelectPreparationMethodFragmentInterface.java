/*
 * Callback reporting the preparation method chosen for an ordered article, with its item number.
 */
package com.alriza.mpluskassa.Interfaces;

import com.alriza.mpluskassa.DataClasses.ArticleOrdered;

public interface SelectPreparationMethodFragmentInterface
{
    void SelectPreparationMethod_onSelected(ArticleOrdered NewItem, int iMethod, int iItemNr);
}
