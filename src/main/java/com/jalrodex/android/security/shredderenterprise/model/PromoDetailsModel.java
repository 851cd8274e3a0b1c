/*
 * Holds one promotion parsed from JSON by Gson under promo_sku, promo_id, duration_type,
 * promo_title, activation_duration, promo_price, promo_expiry and promo_desc. The numeric keys
 * (promo_id, activation_duration and promo_price) map to Integer, so a missing key yields null
 * rather than zero. promo_expiry stays an unparsed String. myPromo carries no annotations and is
 * set through setMyPromo; with an Expose-only Gson it is never filled from JSON and starts as
 * false.
 */
package com.jalrodex.android.security.shredderenterprise.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromoDetailsModel {

    @Expose
    @SerializedName("promo_sku")
    public String promoSku;

    @Expose
    @SerializedName("promo_id")
    public Integer promoId;

    @Expose
    @SerializedName("duration_type")
    public String durationType;

    @Expose
    @SerializedName("promo_title")
    public String promoTitle;

    /**
     * This is an Integer here, whereas PlanDetailsModel keeps activation_duration as a String, so
     * code copying between the two must convert the value, for example 30 to "30".
     */
    @Expose
    @SerializedName("activation_duration")
    public Integer activationDuration;

    @Expose
    @SerializedName("promo_price")
    public Integer promoPrice;

    @Expose
    @SerializedName("promo_expiry")
    public String promoExpiry;

    @Expose
    @SerializedName("promo_desc")
    public String promoDesc;

    public Integer getActivationDuration() {
        return this.activationDuration;
    }

    public String getDurationType() {
        return this.durationType;
    }

    public String getPromoDesc() {
        return this.promoDesc;
    }

    public String getPromoExpiry() {
        return this.promoExpiry;
    }

    public Integer getPromoId() {
        return this.promoId;
    }

    public Integer getPromoPrice() {
        return this.promoPrice;
    }

    public String getPromoSku() {
        return this.promoSku;
    }

    public String getPromoTitle() {
        return this.promoTitle;
    }

    public void setActivationDuration(Integer activationDuration) {
        this.activationDuration = activationDuration;
    }

    public void setDurationType(String durationType) {
        this.durationType = durationType;
    }

    public void setPromoDesc(String promoDesc) {
        this.promoDesc = promoDesc;
    }

    public void setPromoExpiry(String promoExpiry) {
        this.promoExpiry = promoExpiry;
    }

    public void setPromoId(Integer promoId) {
        this.promoId = promoId;
    }

    public void setPromoPrice(Integer promoPrice) {
        this.promoPrice = promoPrice;
    }

    public void setPromoSku(String promoSku) {
        this.promoSku = promoSku;
    }

    public void setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
    }

    /**
     * This field is separate from PlanDetailsModel.myPromo; setting one does not change the other.
     */
    public boolean myPromo;

    public boolean isMyPromo() {
        return this.myPromo;
    }

    public void setMyPromo(boolean myPromo) {
        this.myPromo = myPromo;
    }
}
