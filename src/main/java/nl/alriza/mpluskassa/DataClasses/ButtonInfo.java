/*
 * Serializable description of one button: group, linked article, type, caption and flags. New
 * instances start with group index -1, article number 0 and every flag false; type stays 0 and
 * caption stays null.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class ButtonInfo implements Serializable
{
    private static final long serialVersionUID = 0L;
    public int groupIndex;
    public long articleNumber;
    public int type;
    public String caption;
    public boolean askForText;
    public boolean isPreparationMethod;
    public boolean isTableComment;
    public boolean showAvailableStock;
    public boolean isDayStockArticle;

    public ButtonInfo()
    {
        groupIndex = -1;
        articleNumber = 0;
        askForText = false;
        isPreparationMethod = false;
        isTableComment = false;
        showAvailableStock = false;
        isDayStockArticle = false;
    }
}
