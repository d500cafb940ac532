/*
 * Converts primitives, bitmaps and packed ids to and from byte arrays, always in little-endian
 * order: index 0 holds the least significant byte. The to-byte methods shift right by 8 per index
 * and mask with 0xff. The from-byte methods mask each byte with 255 to undo sign extension, then
 * shift it back into place, so intToByte and byteToInt round-trip exactly. The id builders pack
 * two values into one long or int through these helpers, and byteToulSessionId and byteToGeId
 * split such arrays back apart.
 */
package com.branevia.futureclassroom.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * @desc: 字节中转工具类
 */

public class BytesUtil {

    /**
     * 将short转为长度为2的byte数组,
     *
     * @param s short
     * @return
     */
    public static byte[] shortToByte(int s) {
        byte[] b = new byte[2];
        for (int i = 0; i < 2; i++) {
            // Only the low 16 bits of s survive; for 0x12345 the array is {0x45, 0x23}.
            int offset = i * 8;
            b[i] = Integer.valueOf((s >> offset) & 0xff).byteValue();
        }
        return b;
    }

    /**
     * 将int转为长度为4的byte数组,
     *
     * @param n int
     * @return
     */
    public static byte[] intToByte(int n) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            // For 0x12345678 this yields {0x78, 0x56, 0x34, 0x12}.
            b[i] = Integer.valueOf((n >> (i * 8)) & 0xff).byteValue();
        }
        return b;
    }

    /**
     * 将long转为长度为8的byte数组,
     *
     * @param n long
     * @return
     */
    public static byte[] longToByte(long n) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            // The mask keeps one byte; byteValue maps 128 to 255 onto -128 to -1, which byteToLong
            // undoes with & 255.
            b[i] = new Long((n >> (i * 8)) & 0xff).byteValue();
        }
        return b;
    }

    /**
     * 将float转为长度为4的byte数组
     *
     * @param f float
     * @return
     */
    public static byte[] floatToByte(float f) {
        // The float's IEEE 754 bit pattern is stored, so byteToFloat on the result gives back the
        // same value.
        return intToByte(Float.floatToIntBits(f));
    }

    /**
     * 将double转为长度为8的byte数组
     *
     * @param d double
     * @return
     */
    public static byte[] doubleToByte(double d) {
        return longToByte(Double.doubleToLongBits(d));
    }

    /**
     * 将Bitmap转为byte数组
     *
     * @param bitmap
     * @return
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
       return BitmapUtil.bitampToByteArray(bitmap);
    }

    /**
     * 生成唯一Id
     *
     * @param adminId
     * @param deviceId
     * @return
     */
    public static long generateulSessionId(int adminId, int deviceId) {
        byte[] value1s = BytesUtil.intToByte(adminId);
        byte[] value2s = BytesUtil.intToByte(deviceId);
        // deviceId fills the low four bytes and adminId the high four, so the result is adminId
        // shifted left 32 bits over deviceId read as unsigned; adminId 1 and deviceId 2 give
        // 4294967298.
        byte[] value1 = {value2s[0], value2s[1], value2s[2], value2s[3],
                value1s[0], value1s[1], value1s[2], value1s[3]};

        return BytesUtil.byteToLong(value1);
    }

    /**
     * 由传入值的低两个字节与当前时间戳的低两个字节组合生成Id
     *
     * @param value
     * @return
     */
    public static int generateGeId(int value) {
        // Only the two lowest bytes of the value returned by TimeUtil.getCurrentTimeStamp() are
        // used below.
        byte[] value1 = BytesUtil.longToByte(TimeUtil.getCurrentTimeStamp());
        byte[] value2 = BytesUtil.intToByte(value);
        // The low 16 bits of value become the low half of the id and the timestamp's low 16 bits
        // the high half; value 0x1234 with timestamp bits 0xABCD gives 0xABCD1234, which is
        // negative as an int.
        byte[] value3 = {value2[0], value2[1], value1[0], value1[1]};

        return BytesUtil.byteToInt(value3);
    }

    /**
     * 将byte数组转为int
     *
     * @param bytes
     * @return
     */
    public static int byteToInt(byte[] bytes) {
        // Needs at least four bytes, else ArrayIndexOutOfBoundsException; extra bytes are ignored.
        // Without the 255 masks, a byte 0xFF would sign-extend to -1 and overwrite all higher
        // bytes.
        return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | ((bytes[3] & 255) << 24);
    }

    /**
     * 将byte数组转为short
     *
     * @param bytes
     * @return
     */
    public static short byteToShort(byte[] bytes) {
        return (short) (bytes[0] & 255 | (bytes[1] & 255) << 8);
    }

    /**
     * 将byte数组转为long
     *
     * @param bytes
     * @return
     */
    public static long byteToLong(byte[] bytes) {
        // Each byte is widened to long before shifting, because an int shift of 32 or more would
        // wrap its distance and misplace bytes. Needs at least eight bytes.
        return (long) (bytes[0] & 255) | (long) (bytes[1] & 255) << 8
                | (long) (bytes[2] & 255) << 16
                | (long) (bytes[3] & 255) << 24
                | (long) (bytes[4] & 255) << 32
                | (long) (bytes[5] & 255) << 40
                | (long) (bytes[6] & 255) << 48
                | (long) (bytes[7] & 255) << 56;
    }

    /**
     * 将byte数组转为float
     *
     * @param bytes
     * @return
     */
    public static float byteToFloat(byte[] bytes) {
        return Float.intBitsToFloat(byteToInt(bytes));
    }

    /**
     * 将byte数组转为double
     *
     * @param bytes
     * @return
     */
    public static double byteToDouble(byte[] bytes) {
        return Double.longBitsToDouble(byteToLong(bytes));
    }

    /**
     * 将byte数组转为bitmap
     *
     * @param bytes
     * @return
     */
    public static Bitmap byteToBitmap(byte[] bytes) {
        // An empty array yields null without decoding; decodeByteArray also returns null when the
        // bytes are not a decodable image.
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            return null;
        }
    }

    /**
     * 将byte数组转为ulSessionId 因为只有int是4个字节
     *
     * @param bytes
     * @return
     */
    public int[] byteToulSessionId(byte[] bytes) {
        if (bytes != null) {
            // For an array laid out like generateulSessionId's long, element 0 of the result is
            // deviceId and element 1 adminId. Needs at least eight bytes.
            byte[] first = {bytes[0], bytes[1], bytes[2], bytes[3]};
            byte[] second = {bytes[4], bytes[5], bytes[6], bytes[7]};

            return new int[]{
                    BytesUtil.byteToInt(first),
                    BytesUtil.byteToInt(second)
            };
        } else {
            return null;
        }
    }

    /**
     * 将byte数组转为GeId
     *
     * @param bytes
     * @return
     */
    public int[] byteToGeId(byte[] bytes) {
        if (bytes != null) {
            // Each pair is read as a signed short and widened, so 0xFFFF comes back as -1. For a
            // generateGeId value, element 0 is the low 16 bits of value and element 1 the
            // timestamp bits.
            byte[] first = {bytes[0], bytes[1]};
            byte[] second = {bytes[2], bytes[3]};
            return new int[]{
                    BytesUtil.byteToShort(first),
                    BytesUtil.byteToShort(second)
            };
        } else {
            return null;
        }
    }

    /**
     * byte 合并
     */
    public static byte[] mergeByte(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        // second starts right after first's last byte, so {1,2} and {3} give {1,2,3}.
        System.arraycopy(second, 0, merged, first.length, second.length);

        return merged;
    }

    /**
     * 截取字节
     */
    public static byte[] subByte(byte[] source, int start, int length) {
        byte[] result = new byte[length];
        // Throws IndexOutOfBoundsException when start plus length passes source's end;
        // subByte({1,2,3,4}, 1, 2) gives {2,3}.
        System.arraycopy(source, start, result, 0, length);

        return result;
    }
}
