package com.jalrodex.android.security.shredderenterprise.enums;

/**
 * Selects the password flow: verify an existing one, set one, or change it.
 */
public enum PasswordAction {
    CHECK,		// checking password
    CREATE,		// creating password
    _MODIFY		// changing password
}
