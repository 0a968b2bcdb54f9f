/*
 * Two callbacks: ok delivers one ArticleOrdered to the implementer, and cancel carries no data.
 */
package nl.alriza.mpluskassa.Interfaces;

import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;

public interface SelectPreparationMethodFragmentInterface {
    public void SelectPreparationMethod_onOk (ArticleOrdered aArticle);
    public void SelectPreparationMethod_onCancel ();
}
