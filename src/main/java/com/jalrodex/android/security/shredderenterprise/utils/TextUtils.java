/*
 * Holds two small string helpers: one upper-cases the first character, and the other checks an
 * address against Android's EMAIL_ADDRESS pattern.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.util.Patterns;

public class TextUtils {

    /** The text with its first character in upper case ("samsung" gives "Samsung"). */
    public String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public boolean isValidEmail(String email) {
        // matches() requires the whole string to fit the pattern, so surrounding spaces make an
        // address invalid; null is invalid too.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
