// Stand-in for the payment SDK's mp.lib.PaymentException: an IOException that tells whether the
// failure is temporary; its error code leads the message.
package mp.lib;

import java.io.IOException;

public class PaymentException extends IOException {
    private final boolean temporary;

    public PaymentException(boolean temporary, int code, String message) {
        this(temporary, code, message, true);
    }

    public PaymentException(boolean temporary, int code, String message, boolean report) {
        super(code + ": " + message);
        this.temporary = temporary;
    }

    public boolean isTemporary() {
        return temporary;
    }
}
