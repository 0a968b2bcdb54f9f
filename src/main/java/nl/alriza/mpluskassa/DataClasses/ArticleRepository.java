/*
 * In-memory store of MplusArticle objects keyed by article number, with every method synchronized
 * on the instance so that callers share one consistent map.
 */
package nl.alriza.mpluskassa.DataClasses;

import java.util.HashMap;
import java.util.Map;

import nl.alriza.mpluskassa.Exceptions.MultiplePLUException;

public class ArticleRepository {

    private HashMap<Long, MplusArticle> articlesByNumber = new HashMap<>();

    public ArticleRepository() {

    }

    public synchronized void clear() {
        articlesByNumber.clear();
    }

    public synchronized void add(MplusArticle article) {
        // An article whose number is already present replaces the earlier entry.
        articlesByNumber.put(article.articleNumber, article);
    }

    public synchronized MplusArticle get(long articleNumber) {
        return articlesByNumber.get(articleNumber);
    }

    /**
     * Scans every article for an exact PLU match: it returns null when none match and throws
     * MultiplePLUException as soon as a second match appears.
     */
    public synchronized MplusArticle getByPlu(String pluNumber) throws MultiplePLUException {
        MplusArticle result = null;
        for (Map.Entry<Long, MplusArticle> articleEntry : articlesByNumber.entrySet()) {
            MplusArticle currentArticle = articleEntry.getValue();
            if (currentArticle.pluNumber.compareTo(pluNumber) == 0) {
                if (result != null) {
                    throw new MultiplePLUException();
                }
                result = currentArticle;
            }
        }
        return result;
    }

}
