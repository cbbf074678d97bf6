package com.torrora.android.sdk.ui.account;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input rules of the account screens. An account (or a user name, code or migration code) is 4 to
 * 64 letters, digits or the characters . _ @ + -, so an e-mail address is one too; a password is 6
 * to 20 characters without spaces.
 */
public class InputValidator {

    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern ACCOUNT = Pattern.compile("[\\w.@+-]{4,64}");
    /**
     * Any 6 to 20 non-space characters, symbols and non-ASCII included. "abcdef" passes and "abc
     * def" fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("\\S{6,20}");

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidAccount(String account) {
        return account != null && ACCOUNT.matcher(account).matches();
    }

    public static boolean isValidUsername(String username) {
        return isValidAccount(username);
    }

    /** True for any non-empty text, such as a saved account worth showing again. */
    public static boolean isValid(String text) {
        // Whitespace-only text counts as valid, since only null and length 0 fail.
        return !TextUtils.isEmpty(text);
    }
}
