package com.branevia.futureclassroom.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class StringUtil {


    public static boolean isEmpty(String str) {
        return (str == null) || (str.length() == 0);
    }

    /**
     * 判断是否是数字
     *
     * @param str 数字字符串
     */
    public static boolean isNumber(String str) {
        if (null == str) {
            return false;
        }
        if (str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * 将16进制字符串解码为字符串(UTF-16)
     *
     * @param bytes 需要解码的字符串
     */
    public static String hexString2Bytes(String bytes) {
        // Each pair of hex characters becomes one byte, high nibble first, and the bytes are then
        // decoded as UTF-16. For example, "00410042" gives bytes 00 41 00 42, which decode to
        // "AB". Odd-length, null or empty input returns null.
        if ((bytes == null) || (bytes.equals(""))) return null;
        if (bytes.length() % 2 != 0) {
            return null;
        }
        String hexstr = bytes.toUpperCase();
        int len = (hexstr.length() / 2);
        byte[] b = new byte[len];
        char[] hc = hexstr.toCharArray();
        for (int i = 0; i < len; i++) {

            byte ch0 = (byte) (charToByte(hc[2 * i]) << 4);
            byte ch1 = (byte) (charToByte(hc[2 * i + 1]));
            b[i] = (byte) (ch0 | ch1);
        }
        return bytes2String(b);
    }


    /**
     * 将字符串中的unicode码转为utf-8码
     */
    public static String unicodeToUTF_8(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder bstr = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // 判断是否为转义字符
            if (c == (char) '\\' && (i + 6) <= s.length() && s.charAt(i + 1) == 'u') {
                i = i + 2;
                String temp = s.substring(i, i + 4);
                int code;
                try {
                    code = Integer.parseInt(temp, 16);
                    bstr.append((char) code);
                } catch (NumberFormatException e) {
                    e.fillInStackTrace();
                }
                i = i + 3;
            } else {
                bstr.append(s.charAt(i));
            }
        }
        return bstr.toString();
    }



    /**
     * 将字符串强制转成Int
     */
    public static int doubleToInt(String str){
        int data=0;
        if(!isEmpty(str)) {
            // Text with a dot is parsed as a double and truncated toward zero ("3.9" gives 3,
            // "-3.9" gives -3). Null or empty input gives 0, and non-numeric text throws
            // NumberFormatException.
            if (str.contains(".")) {
                Double aDouble = Double.valueOf(str);
                data = aDouble.intValue();
            } else {
                data = Integer.parseInt(str);
            }
        }
        return data;
    }

    /**
     * 检测用户输入密码是否符合规则
     */
    public static boolean isRightPwdFormat(String pwd) {

        // Accepts 6 to 20 non-whitespace characters that are not all uppercase, all lowercase, all
        // digits or all symbols: "abc123" passes, "abcdef" fails. A null pwd throws
        // NullPointerException.
        String lastStr = pwd.matches("^(?![A-Z]+$)(?![a-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,20}$") ? "ok" : "";

        return TextUtils.equals(lastStr, "ok") ? true : false;

    }

    /**
     * <p>将16进制字符转换为对应的数值</p>
     */
    private static byte charToByte(char src) {
        // Returns -1 for any character outside 0-9 and A-F; the caller uppercases first so that
        // a-f are found.
        return (byte) "0123456789ABCDEF".indexOf(src);
    }


    /**
     * <p>将字节码转换成String字符串</p>
     *
     * @param bytes 字节码
     */
    private static String bytes2String(byte[] bytes) {
        try {
            return new String(bytes, "UTF-16");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * dp转换px
     *
     * @param dpValue dp值
     * @return 根据手机的分辨率将dp的单位转成px(像素),保证尺寸大小不变
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getSuffix(String fileName) {
        if (StringUtil.isEmpty(fileName)){
            return "";
        }
        // With no dot, lastIndexOf returns -1, so the whole name comes back; "a.tar.gz" gives
        // "gz".
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }
    public static String getfilePrefixName(String fileName) {
        if (!StringUtil.isEmpty(fileName)) {
            if (fileName.contains(".")){
                // Cuts at the last dot only, so "a.tar.gz" gives "a.tar".
                return fileName.substring(0, fileName.lastIndexOf("."));
            }else {
                return fileName;
            }

        } else {
            return "";
        }
    }

    public static String getLiveBroadcastTime(int second){
        // Example: 3725 seconds gives "01:02:05"; hours are not capped, so 100 hours or more print
        // three digits.
        int hour=second/3600;
        int minute=(second%3600)/60;
        int seconde=second%60;
        return String.format(Locale.CHINA,"%02d:%02d:%02d",hour,minute,seconde);
    }
}
