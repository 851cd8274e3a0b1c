package com.jalrodex.android.security.shredderenterprise.entities;

import java.util.Date;

/**
 * Plain data holder with the same five fields as ActivationEntity, plus getters and setters. It
 * has no persistence or parceling of its own. The no-argument constructor leaves local_id at 0 and
 * every other field null. Nothing is validated or copied: the setters and the full constructor
 * store exactly the references they are given.
 */
public class ActivationModel {

    public int local_id;
    public String owner_id;
    public String key;
    public Date activationDate;
    public String deviceId;

    public ActivationModel() {
    }

    /**
     * Arguments are taken in field order, so an ActivationEntity's values can be passed straight
     * across.
     */
    public ActivationModel(int local_id,
                           String owner_id,
                           String key,
                           Date activationDate,
                           String deviceId) {

        this.local_id = local_id;
        this.owner_id = owner_id;
        this.key = key;
        this.activationDate = activationDate;
        this.deviceId = deviceId;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getKey() {
        return key;
    }

    public int getLocal_id() {
        return local_id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocal_id(int local_id) {
        this.local_id = local_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }
}
