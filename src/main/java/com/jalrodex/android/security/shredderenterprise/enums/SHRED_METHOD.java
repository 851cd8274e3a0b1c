/*
 * Declares two shred method constants, ONE and TWO, without attached values.
 */
package com.jalrodex.android.security.shredderenterprise.enums;

public enum SHRED_METHOD {
    ONE,
    TWO
}
