/*
 * Mirrors connectivity broadcasts into the shared app bean and announces them on the event bus. On
 * a connectivity-change broadcast it checks only the Wi-Fi network. If Wi-Fi is connected, it
 * marks the network up, restarts uploads when a login token exists, and posts status 2. Otherwise
 * it marks the network down and posts status 3. A separate helper turns the current connections
 * into a numeric code.
 */
package com.branevia.futureclassroom.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.branevia.futureclassroom.event.ConnectionStatusEvent;
import com.branevia.futureclassroom.global.GlobalAppBean;
import com.branevia.futureclassroom.global.GlobalData;
import com.branevia.futureclassroom.net.retrofit.upload.RetrofitUpload;

import org.greenrobot.eventbus.EventBus;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalAppBean globalAppBean = GlobalAppBean.INSTANCE;

        // Any other intent action is ignored, so neither the bean nor the event bus is touched.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Only Wi-Fi counts here, so a device on ethernet or mobile data alone is reported as
            // disconnected.
            if (mobNetInfo != null &&
                        mobNetInfo.isConnected()) {
                Log.i("Network", "网络已连接");
                globalAppBean.setNetConnect(true);
                // Uploads restart only when the stored login token is non-empty.
                if (!TextUtils.isEmpty(GlobalData.UserInfo.INSTANCE.getLOGIN_TOKEN())){
                    RetrofitUpload.Companion.get().reStartAllUploadFile();
                }
                // Code 2 is posted on connect and 3 on loss.
                EventBus.getDefault().post(new ConnectionStatusEvent(2));
            } else {
                globalAppBean.setNetConnect(false);
                EventBus.getDefault().post(new ConnectionStatusEvent(3));
                Log.i("Network", "没网络连接");
            }
        }
    }
    /**
     * Returns 1 for ethernet, 2 for Wi-Fi, 3 for mobile and 0 for none, checked in that order. A
     * device on both ethernet and Wi-Fi therefore gets 1.
     */
    public int isNetworkAvailable(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ethernetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        NetworkInfo mobNetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A null info for a network type is treated the same as not connected.
        if (ethernetInfo != null && ethernetInfo.isConnected()) {
            // 有线网络
            return 1;
        } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            // WIFI网络
            return  2;
        } else if (mobNetInfo != null	&& mobNetInfo.isConnected()) {
            // 移动网络
            return  3;
        } else {
            return 0;
        }

    }
}
