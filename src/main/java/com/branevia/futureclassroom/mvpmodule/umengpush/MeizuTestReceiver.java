/*
 * Push receiver that inherits all behavior from its library base class unchanged.
 */
package com.branevia.futureclassroom.mvpmodule.umengpush;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
}
