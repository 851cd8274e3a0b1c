// Stand-in for the payment SDK's mp.lib.model.Message: one payment, kept as a row of
// MessagesDbHelper's "messages" table, its state told to the app by the payment-status broadcast.
// Billing status: 1 = pending, 2 = billed, 3 = failed.
package mp.lib.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import mp.MpActivity;
import mp.MpUtils;

public final class Message {
    public static final class Builder {
        private final Message message = new Message();

        public Builder(String serviceId, String userId, long paymentId) {
            message.serviceId = serviceId;
            message.userId = userId;
            message.paymentId = paymentId;
            message.createdAt = System.currentTimeMillis();
        }

        public Builder setProduct(String productName, int productType) {
            message.productName = productName;
            message.productType = productType;
            return this;
        }

        public Builder setPricecode(String pricecode) {
            message.pricecode = pricecode;
            return this;
        }

        public Message build() {
            return message;
        }
    }

    String serviceId;
    String userId;
    long paymentId;
    String productName;
    int productType;
    String pricecode;
    int status = 1;
    int doubleOptIn;
    long createdAt;
    String price;
    String currency;
    private String country;
    private String paymentCode;
    private String billingId;
    private String transactionId;
    private String failureReason;
    private MpActivity activity;

    public String getServiceId() { return serviceId; }
    public String getUserId() { return userId; }
    public long getPaymentId() { return paymentId; }
    public String getProductName() { return productName; }
    public String getPricecode() { return pricecode; }
    public String getCountry() { return country; }
    public String getPaymentCode() { return paymentCode; }
    public long getCreatedAt() { return createdAt; }
    public long getTimestamp() { return createdAt; }
    public int getDoubleOptIn() { return doubleOptIn; }
    public double getCreditsMultiplier() { return 1.0; }
    public String getDescription() { return productName + " (payment " + paymentId + ")"; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getBillingStatus() { return status; }
    public void setBillingStatus(int status) { this.status = status; }

    /** The payment service's words: CONFIRMED is billed, REFUSED failed, anything else pending. */
    public void setStatus(String status) {
        setStatus("CONFIRMED".equals(status) ? 2 : "REFUSED".equals(status) ? 3 : 1);
    }

    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getPriceAmount() { return price; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getPriceCurrency() { return currency; }

    public String getBillingId() { return billingId; }
    public void setBillingId(String billingId) { this.billingId = billingId; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getFailureReason() { return failureReason; }
    public void setFailureReason(String failureReason) { this.failureReason = failureReason; }
    public void setActivity(MpActivity activity) { this.activity = activity; }

    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("id", paymentId);
        values.put("service_id", serviceId);
        values.put("app_id", "");
        values.put("user_id", userId);
        values.put("shortcode", "");
        values.put("keyword", "");
        values.put("pricecode", pricecode);
        values.put("product", productName);
        values.put("product_type", productType);
        values.put("billing_status", status);
        values.put("optin_status", doubleOptIn);
        values.put("created_at", createdAt);
        values.put("updated_at", System.currentTimeMillis());
        values.put("price_amount", price);
        values.put("price_currency", currency);
        return values;
    }

    public void saveTo(SQLiteDatabase db) {
        db.insertWithOnConflict("messages", null, toValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(SQLiteDatabase db) {
        db.update("messages", toValues(), "id = ?", new String[] { String.valueOf(paymentId) });
    }

    public void notifyStateChanged(Context context) {
        context.sendBroadcast(new Intent(MpUtils.PAYMENT_STATUS_CHANGED)
                .setPackage(context.getPackageName())
                .putExtra("billing_status", status));
    }
}
