// Stand-in for the payment SDK's mp.lib.model.PaymentWorker: a running payment step that can be
// halted.
package mp.lib.model;

public interface PaymentWorker {
    void halt();
}
