/*
 * Builds InputFilters that strip disallowed characters from typed or pasted text, and checks
 * password strength, showing a toast when a password fails. Both filters keep allowed characters
 * in order and return null when nothing was removed, which makes the EditText accept the input
 * unchanged. The password checks accept only ASCII letters, digits and the characters in
 * passwordChars.
 */
package com.branevia.futureclassroom.utils

import android.text.InputFilter

/**
 * 密码中允许输入的特殊字符（字母、数字之外）
 */
const val passwordChars = "~!@#$%^&*()_+-=[]{}|;:,.<>?/"

/**
 * 输入框过滤与密码规则校验
 */
object EditTextFilterUtil {

    /**
     * 只允许输入 allowedChars 中的字符或满足 isAllowed 的字符，其余字符被去掉
     */
    @JvmStatic
    fun inputOnlyAllowedChars(allowedChars: String, isAllowed: (Char) -> Boolean): InputFilter {
        return InputFilter { source, start, end, _, _, _ ->
            val filtered = StringBuilder()
            for (i in start until end) {
                val c = source[i]
                if (isAllowed(c) || allowedChars.indexOf(c) >= 0) {
                    filtered.append(c)
                }
            }
            // Example: pasting "a1 b" with isAllowed = isLetterOrDigit and an empty allowedChars
            // gives "a1b"; typing one allowed character returns null.
            if (filtered.length == end - start) null else filtered.toString()
        }
    }

    /**
     * 不允许输入空白字符
     */
    @JvmStatic
    fun inputFilterSpace(): InputFilter {
        return InputFilter { source, start, end, _, _, _ ->
            val filtered = StringBuilder()
            for (i in start until end) {
                if (!Character.isWhitespace(source[i])) {
                    filtered.append(source[i])
                }
            }
            if (filtered.length == end - start) null else filtered.toString()
        }
    }

    /**
     * 管理员密码：8-16 位，必须同时包含字母、数字和特殊字符；不符合时提示并返回 false
     */
    @JvmStatic
    fun adminPassword(password: String): Boolean {
        // Examples: Abc12345! passes; Abc12345 fails for lack of a special character; any
        // 17-character password fails on length alone.
        val valid = password.length in 8..16 &&
                password.any { it.isAsciiLetter() } &&
                password.any { it in '0'..'9' } &&
                password.any { passwordChars.indexOf(it) >= 0 } &&
                password.all { it.isAsciiLetter() || it in '0'..'9' || passwordChars.indexOf(it) >= 0 }
        if (!valid) {
            ToastUtil.show("管理员密码须为8-16位，且同时包含字母、数字和特殊字符")
        }
        return valid
    }

    /**
     * 普通用户密码：6-16 位，必须同时包含字母和数字，可含特殊字符；不符合时提示并返回 false
     */
    @JvmStatic
    fun userPassword(password: String): Boolean {
        // No special character is required here, yet any character outside letters, digits and
        // passwordChars, such as a space, fails the check; e.g. abc123 passes.
        val valid = password.length in 6..16 &&
                password.any { it.isAsciiLetter() } &&
                password.any { it in '0'..'9' } &&
                password.all { it.isAsciiLetter() || it in '0'..'9' || passwordChars.indexOf(it) >= 0 }
        if (!valid) {
            ToastUtil.show("密码须为6-16位，且同时包含字母和数字")
        }
        return valid
    }

    /**
     * Only ASCII letters count, so accented or non-Latin letters are neither letters nor allowed
     * characters.
     */
    private fun Char.isAsciiLetter(): Boolean = this in 'a'..'z' || this in 'A'..'Z'
}
