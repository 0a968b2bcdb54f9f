/*
 * An empty serializable class with no fields or methods of its own.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.io.Serializable;

public class TableInfoOrderedArticle implements Serializable {
    private static final long serialVersionUID = 0L;
}
