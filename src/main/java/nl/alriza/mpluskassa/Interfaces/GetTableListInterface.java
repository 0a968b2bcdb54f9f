package nl.alriza.mpluskassa.Interfaces;

public interface GetTableListInterface {
    /**
     * Besides the int result, the handler receives the show-tables-overview flag.
     */
    public void GetTableListAttemptCompleted(int result, boolean blnIsShowTablesOverviewMessage);
}
