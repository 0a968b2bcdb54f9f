/*
 * Callback that receives an eID search result, or null when the search failed.
 */
package nl.alriza.mpluskassa.nfc;

public interface EidSearchEventListener {
    void eidSearchCompleted(EidSearchResponse response);
}
