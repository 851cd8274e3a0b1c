/*
 * Enum of user-data key names; each constant's name() gives its lowercase string.
 */
package com.jalrodex.android.security.shredderenterprise.jtokens;

public enum UserDataTokens {
    email, deviceid, key, remaining, password, activated, license, subscription
}
