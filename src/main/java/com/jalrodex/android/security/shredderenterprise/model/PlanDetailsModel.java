/*
 * Describes one plan read from JSON through Gson, using the keys plan_id, duration_type,
 * plan_title, activation_duration, plan_price, plan_sku and plan_desc. It also holds three local
 * flags and a code (promo, promoApplied, myPromo and promoCode) that carry no @SerializedName or
 * @Expose. A Gson instance built with excludeFieldsWithoutExposeAnnotation skips those four, so
 * they start as false or null and change only through their setters. Without that option, Gson
 * would match them by field name. The accessors are plain reads and writes of the public fields.
 */
package com.jalrodex.android.security.shredderenterprise.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlanDetailsModel {
    @Expose
    @SerializedName("plan_id")
    public Integer planId;

    @Expose
    @SerializedName("duration_type")
    public String durationType;

    @Expose
    @SerializedName("plan_title")
    public String planTitle;

    @Expose
    @SerializedName("activation_duration")
    public String activationDuration;

    /**
     * planId and planPrice are Integer, so an absent key leaves them null. activationDuration is a
     * String here but an Integer in PromoDetailsModel.
     */
    @Expose
    @SerializedName("plan_price")
    public Integer planPrice;

    @Expose
    @SerializedName("plan_sku")
    public String planSku;

    @Expose
    @SerializedName("plan_desc")
    public String planDesc;

    public String getActivationDuration() {
        return this.activationDuration;
    }

    public String getDurationType() {
        return this.durationType;
    }

    public String getPlanDesc() {
        return this.planDesc;
    }

    public Integer getPlanId() {
        return this.planId;
    }

    public Integer getPlanPrice() {
        return this.planPrice;
    }

    public String getPlanSku() {
        return this.planSku;
    }

    public String getPlanTitle() {
        return this.planTitle;
    }

    public void setActivationDuration(String activationDuration) {
        this.activationDuration = activationDuration;
    }

    public void setDurationType(String durationType) {
        this.durationType = durationType;
    }

    public void setPlanDesc(String planDesc) {
        this.planDesc = planDesc;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public void setPlanPrice(Integer planPrice) {
        this.planPrice = planPrice;
    }

    public void setPlanSku(String planSku) {
        this.planSku = planSku;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }


    /**
     * Booleans default to false, so a freshly parsed plan reports no promo until setPromo(true) is
     * called.
     */
    public boolean promo;

    public boolean isPromo() {
        return this.promo;
    }

    public void setPromo(boolean promo) {
        this.promo = promo;
    }

    public boolean promoApplied;

    public boolean isPromoApplied() {
        return this.promoApplied;
    }

    public void setPromoApplied(boolean promoApplied) {
        this.promoApplied = promoApplied;
    }

    public String promoCode;

    public String getPromoCode() {
        return this.promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public boolean myPromo;

    public boolean isMyPromo() {
        return this.myPromo;
    }

    public void setMyPromo(boolean myPromo) {
        this.myPromo = myPromo;
    }
}
