/*
 * Checked exception carrying an IabResult. Every constructor funnels into the (IabResult,
 * Exception) one, which takes its message from the result.
 */
package com.jalrodex.android.security.shredderenterprise.paymentUtil;

public class IabException extends Exception {
    public IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * A null result throws NullPointerException at r.getMessage() before the exception is built.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IAB result (error) that this exception signals.
     */
    public IabResult getResult() {
        return result;
    }
}
