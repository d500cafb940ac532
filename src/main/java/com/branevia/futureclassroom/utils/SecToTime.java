/*
 * Formats a millisecond count as mm:ss when it is under an hour, or as hh:mm:ss capped at
 * "99:59:59", and parses hh:mm:ss text back into milliseconds.
 */
package com.branevia.futureclassroom.utils;

/**
 * 毫秒转换时间
 */
public class SecToTime {


    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0) {
            return "00:00";
        } else {
            // Example: 3725000 ms gives 62 minutes, so hour 1, minute 2 and second 3725 - 3600 -
            // 120 = 5, which formats as "01:02:05".
            minute = time / 60 / 1000;

            int sstrtime = time / 1000; // 总秒数
            if (minute < 60) {
                //在一小时内
                second = sstrtime % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                second = sstrtime - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }

        return timeStr;

    }

    /**
     * Pads only 0-9 to two digits; negative numbers and numbers of 10 or more are returned as
     * plain text.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }
    public long getsecondByData(String timeStr){
        // Expects exactly three colon-separated integers; fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] split = timeStr.split(":");
        int hours = 60*60*1000*Integer.parseInt(split[0]);
        int minit = 60*1000*Integer.parseInt(split[1]);
        int secend = 1000*Integer.parseInt(split[2]);

        return Long.parseLong(String.valueOf(hours+minit+secend));
    }
}
