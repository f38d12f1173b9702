package com.selvenor.util;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class AppValidationMgr {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** A mainland China mobile number: 11 digits starting with 13..19. */
    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }
}
