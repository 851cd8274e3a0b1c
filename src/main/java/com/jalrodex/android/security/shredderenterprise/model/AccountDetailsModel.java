/*
 * Maps an account-details JSON object onto Java fields through Gson annotations. Each
 * @SerializedName gives the snake_case JSON key (duration_type, promo_code, email_id, key_type,
 * activation_date), and @Expose keeps every field included when Gson is configured to require it.
 * The fields are public and also mirrored by plain getters and setters with no checks, so both
 * access paths read and write the same value. All values are strings except price.
 */
package com.jalrodex.android.security.shredderenterprise.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountDetailsModel {
    @Expose
    @SerializedName("duration")
    public String duration;

    @Expose
    @SerializedName("duration_type")
    public String durationType;

    @Expose
    @SerializedName("promo_code")
    public String promoCode;

    @Expose
    @SerializedName("email_id")
    public String emailId;

    @Expose
    @SerializedName("secret")
    public String secret;

    @Expose
    @SerializedName("key_type")
    public String keyType;

    @Expose
    @SerializedName("activation_date")
    public String activationDate;

    @Expose
    @SerializedName("encrypted")
    public String encrypted;

    /**
     * Price is an Integer rather than an int, so it stays null when the JSON omits price; unboxing
     * getPrice() into an int would then throw NullPointerException.
     */
    @Expose
    @SerializedName("price")
    public Integer price;

    public String getActivationDate() {
        return this.activationDate;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getDurationType() {
        return this.durationType;
    }

    public String getEmailId() {
        return this.emailId;
    }

    public String getEncrypted() {
        return this.encrypted;
    }

    public String getKeyType() {
        return this.keyType;
    }

    public Integer getPrice() {
        return this.price;
    }

    public String getPromoCode() {
        return this.promoCode;
    }

    public String getSecret() {
        return this.secret;
    }

    public void setActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDurationType(String durationType) {
        this.durationType = durationType;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
