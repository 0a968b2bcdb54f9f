package nl.alriza.mpluskassa.Interfaces;

public interface GetTableListInterface {
    /**
     * Besides the int result, the handler learns whether the background poller asked for the list.
     */
    public void GetTableListAttemptCompleted(int result, boolean fromBackgroundThread);
}
