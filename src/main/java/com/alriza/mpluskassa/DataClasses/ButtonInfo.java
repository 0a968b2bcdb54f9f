/*
 * Serializable data holder for a button: an article number, an integer type, a text and three
 * independent flags, with plain getters and setters and no checks. A new instance holds 0, null
 * and false until its setters are called.
 */
package com.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class ButtonInfo implements Serializable {
    private static final long serialVersionUID = 0;

    /**
     * A long, so article numbers beyond the int range fit.
     */
    private long lArticleNr;
    /**
     * Stored as given; nothing here restricts it to particular codes.
     */
    private int iType;
    private String strText;
    private boolean bAskForText;
    private boolean bIsPreparationMethod;
    private boolean bIsTableComment;

    public ButtonInfo () {

    }

    public long getArticleNr() {
        return lArticleNr;
    }

    public void setArticleNr(long lArticleNr) {
        this.lArticleNr = lArticleNr;
    }

    public int getType() {
        return iType;
    }

    public void setType(int iType) {
        this.iType = iType;
    }

    public String getText() {
        return strText;
    }

    public void setText(String strText) {
        this.strText = strText;
    }

    public boolean isAskForText() {
        return bAskForText;
    }

    public void setAskForText(boolean bAskForText) {
        this.bAskForText = bAskForText;
    }

    public boolean isPreparationMethod() {
        return bIsPreparationMethod;
    }

    public void setIsPreparationMethod(boolean bIsPreparationMethod) {
        this.bIsPreparationMethod = bIsPreparationMethod;
    }

    public boolean isTableComment() {
        return bIsTableComment;
    }

    public void setIsTableComment(boolean bIsTableComment) {
        this.bIsTableComment = bIsTableComment;
    }
}
