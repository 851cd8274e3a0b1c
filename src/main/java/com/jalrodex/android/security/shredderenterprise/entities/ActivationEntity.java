/*
 * Database row for an activation record, stored through ormdroid with local_id as its primary key.
 */
package com.jalrodex.android.security.shredderenterprise.entities;

import com.garralia.ormdroid.Column;
import com.garralia.ormdroid.Entity;

import java.util.Date;

public class ActivationEntity extends Entity {
    @Column(primaryKey = true)
    public int local_id;

    public String owner_id;

    public String key;

    public Date activationDate;

    public String deviceId;
}
