/*
 * Constants shared by the whiteboard code: a string key, a storage directory and an annotation
 * subfolder, a set of pen sizes, pen colors as ARGB ints, and a larger palette of colors written
 * as text.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.utils;

import android.graphics.Color;

public class WhiteBoardBitmapUtil {



    /**
     * The key's value is the same text as the constant's name.
     */
    public static final String MEETING_ID="MEETING_ID";

    /**
     * Absolute path ending in a slash, so a file name can be appended directly.
     */
    public static final String downloadpath="/sdcard/paperless/";

    /***批注路径****/
    public static final String ANNOTATION_PATH = "/temporary/";



    //画笔大小
    public static final int[] sizeSelctValue = new int[]{3,10,15,20,25,30,35,40,45};

    //画笔颜色
    public static final int[] colorSelctValue = new int[]{Color.RED, 0xff808080,0xffffffff, 0xffff0000, 0xffff8000,0xffffff00,0xff00ff00,0xff00ffff, 0xff0000ff, 0xffff00ff};

    /**
     * Each entry is red, green and blue as decimal numbers from 0 to 255 joined by colons, with no
     * alpha part, e.g. "255:98:81". Some entries repeat, such as "235:235:235" and "173:62:0", so
     * an entry's position, not its text, tells entries apart.
     */
    public static final String[] colorDataList = new String[]{"255:255:255", "235:235:235", "235:235:235", "214:214:214",
            "194:194:194", "173:173:173", "153:153:153", "133:133:133", "122:122:122",
            "92:92:92", "71:71:71", "51:51:51", "0:0:0", "0:55:75", "0:30:87",
            "18:5:59", "46:5:61", "60:7:27", "92:7:2", "89:28:0", "88:51:0", "86:62:0",
            "101:97:0", "80:85:5", "38:61:15", "1:77:101", "1:47:124", "26:10:82",
            "69:12:89", "84:16:41", "130:17:0", "123:41:1", "122:74:0", "120:88:1",
            "1:109:143", "1:65:170", "45:9:119", "96:24:124", "121:26:60", "181:26:0",
            "173:62:0", "173:62:0", "165:123:1", "196:188:1", "155:156:14", "78:121:39",
            "1:140:181", "1:86:215", "56:26:148", "122:34:157", "153:36:80", "226:37:0",
            "218:82:0", "211:131:2", "210:157:1", "246:236:0", "195:210:23",
            "102:157:53", "0:161:217", "1:97:254", "77:34:178", "152:43:188",
            "184:45:92", "254:64:20", "254:106:0", "255:171:1", "252:199:0",
            "255:251:64", "217:236:56", "118:186:63", "2:199:252", "59:135:254",
            "94:48:236", "190:56:243", "229:59:122", "255:98:81", "255:134:73",
            "253:181:63", "254:203:62", "254:247:107", "228:239:101",
            "151:211:95", "83:214:252", "116:167:255", "133:79:253", "210:87:255",
            "239:114:158", "254:140:130", "254:165:125", "255:199:120",
            "255:217:119", "254:249:147", "234:242:143", "178:221:139",
            "147:226:255", "167:198:255", "177:140:254", "227:146:253",
            "244:164:193", "254:181:175", "254:197:170", "255:217:168",
            "254:228:169", "255:252:185", "242:247:183", "205:232:181",
            "203:240:255", "211:226:255", "218:201:255", "239:202:254",
            "249:211:224", "254:219:215", "254:226:213", "254:236:212",
            "255:242:213", "255:252:221", "247:250:219", "224:238:213"};

}
