package nl.alriza.mpluskassa.SoapObjects;

/**
 * Outcome of storeSinglyEftTransaction: 0 stored, -1 failed or call error, -2 bad request, -3
 * unknown server result; with the server's or the exception's message.
 */
public class StoreSinglyEftTransactionResult {
    private final int result;
    private final String errorMessage;

    public StoreSinglyEftTransactionResult(int result, String errorMessage) {
        this.result = result;
        this.errorMessage = errorMessage;
    }

    public int getResult() {
        return result;
    }
}
