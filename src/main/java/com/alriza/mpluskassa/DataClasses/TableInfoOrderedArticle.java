/*
 * Serializable type with no fields or behaviour beyond its version constant.
 */
package com.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class TableInfoOrderedArticle implements Serializable {
    private static final long serialVersionUID = 0;
}
