/*
 * A billing failure as a checked exception, carrying the IabResult that explains it.
 */
package es.fentavex.hydra.ext.iap;

/**
 * A failed billing operation, carrying its result.
 */
public class IabException extends Exception {
    private final IabResult mResult;

    public IabException(IabResult result) {
        // The exception's message is the result's message.
        super(result.getMessage());
        mResult = result;
    }

    public IabResult getResult() {
        return mResult;
    }
}
