/*
 * Recognises one specific device model and builds "uid"-prefixed device ids. getDeviceId makes a
 * new random UUID on every call, so ids differ between calls and are not derived from the
 * hardware. Callers needing a stable id must store the first result.
 */
package com.branevia.futureclassroom.utils;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

/**
 * @desc: 设备判断类
 */

public class DeviceUtil {

    /**
     *  判断是否是定制设备
     */
    public static boolean isCustomizePhone(){
        // Both checks are exact, case-sensitive string matches; any other model or manufacturer
        // gives false.
        if ("itc3288_aio".equals(Build.MODEL)
                && "EMA".equals(Build.MANUFACTURER)){
            return true;
        }else{
            return false;
        }
    }

    /**
     *  获取PadId
     */
    public static String getDeviceId(Context context){
        StringBuilder sb = new StringBuilder();
        sb.append("u");
        try {
            String newSnCode = UUID.randomUUID().toString();
            if (!StringUtil.isEmpty(newSnCode)) {
                sb.append("id");
                sb.append(newSnCode);
                LogKt.logE("getDeviceId : ",sb.toString());
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This path keeps the same "uid" plus UUID format as the normal return.
            sb.append("id");
            sb.append(UUID.randomUUID().toString());
        }

        LogKt.logE("getDeviceId : ",sb.toString());

        return sb.toString();
    }
}
