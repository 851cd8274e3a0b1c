/*
 * Binds an activation-details JSON object through Gson. Unlike AccountDetailsModel, several keys
 * here contain spaces ("promo code", "activation date", "email id"), so the JSON must use exactly
 * those spaced names for the fields to be filled. Every field, including price, is a String, and
 * any key absent from the JSON leaves its field null. Getters and setters only read and write the
 * public fields.
 */
package com.jalrodex.android.security.shredderenterprise.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivationDetails {

    @Expose
    @SerializedName("promo code")
    public String promoCode;

    @Expose
    @SerializedName("activation date")
    public String activationDate;

    @Expose
    @SerializedName("email id")
    public String emailId;

    @Expose
    @SerializedName("key")
    public String key;

    @Expose
    @SerializedName("duration")
    public String duration;

    /**
     * Price is a String here, unlike the Integer price in AccountDetailsModel, so callers get text
     * and must parse it themselves before doing arithmetic.
     */
    @Expose
    @SerializedName("price")
    public String price;

    @Expose
    @SerializedName("duration_type")
    public String durationType;

    @Expose
    @SerializedName("key_type")
    public String keyType;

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

    public String getKey() {
        return this.key;
    }

    public String getKeyType() {
        return this.keyType;
    }

    public String getPrice() {
        return this.price;
    }

    public String getPromoCode() {
        return this.promoCode;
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

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }
}
