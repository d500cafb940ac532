// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator): a tab bar kept in
// step with a ViewPager. Only the members this app calls, written from its call sites.
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

public final class UIUtil {
    private UIUtil() {
    }

    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
