/*
 * Static checks for registration input that show their own toast on failure and return false.
 * validateUsername checks the first character, the encoded length, whitespace and the allowed
 * characters; validatePassword checks length. hasWhitespace is shared by the username check and
 * RegisterSubmitClickListener.
 */
package com.zaltatro.fanxing.user.validation;

import android.content.Context;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.log.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInputValidator {

    /**
     * Code 1 is used for a leading digit and code 2 for a whitespace failure; any code other than
     * 0, 1 or 2 shows nothing.
     */
    private static void showUsernameError(Context context, int code) {
        switch (code) {
            case 0:
                CommonUtils.showShortToast(context, R.string.fanxing_register_username_tip);
                break;
            case 1:
                CommonUtils.showShortToast(context, R.string.fanxing_register_username_no_digit);
                break;
            case 2:
                CommonUtils.showShortToast(context, R.string.fanxing_register_username_have_empty);
                break;
            default:
                break;
        }
    }

    public static boolean validatePassword(Context context, String password) {
        // Counts chars in an inclusive range: 5 fails, 6 and 16 pass, 17 fails.
        if (password.length() < 6 || password.length() > 16) {
            CommonUtils.showShortToast(context, R.string.fanxing_register_password_tip);
            return false;
        }
        return true;
    }

    // Returns true when the trimmed text contains no whitespace.
    public static boolean hasWhitespace(String text) {
        // Because the text is trimmed first, only inner whitespace counts: " ab" gives true, "a b"
        // gives false.
        Matcher matcher = Pattern.compile("[\\s]+").matcher(text.trim());
        boolean flag = true;
        while (matcher.find()) {
            flag = false;
        }
        return flag;
    }

    public static boolean validateUsername(Context context, String userName) {
        int length = 0;
        try{
            // Length is the byte count of the name encoded as GB2312, because decoding those bytes
            // as ISO-8859-1 yields one char per byte. An ASCII character counts 1 and an encodable
            // Chinese character counts 2, so "ab" followed by two such characters measures 6
            // against the 4..20 range.
            length = new String(userName.getBytes("gb2312"), "iso-8859-1").length();
        } catch (Exception e) {
            AppLogger.error(UserInputValidator.class, e.getMessage());
            length = 0;
        }
        if (length > 0) {
            Character chr = Character.valueOf(userName.charAt(0));
            // The leading-digit check runs before the length check, so "1a" gets the digit message
            // rather than the length one.
            if (Character.isDigit(chr)) {
                showUsernameError(context, 1);
                return false;
            }

            if (length < 4 || length > 20) {
                showUsernameError(context, 0);
                return false;
            }

            if (!hasWhitespace(userName)) {
                showUsernameError(context, 2);
                return false;
            }

            if (!Pattern.compile("^[a-zA-Z0-9\\u4e00-\\u9fa5]+$").matcher(userName).matches()) {
                showUsernameError(context, 0);
                return false;
            }
        } else {
            showUsernameError(context, 0);
            return false;
        }

        return true;
    }

}
