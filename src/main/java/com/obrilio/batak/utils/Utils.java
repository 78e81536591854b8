package com.obrilio.batak.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import com.obrilio.batak.base.BaseActivity;

import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {

    /**
     * Whether an active network is connected. With showMessage, a missing connection is also
     * shown to the user.
     */
    public static boolean checkConnection(Context context, boolean showMessage) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showMessage)
            BaseActivity.showToast(context, "İnternet bağlantınızı kontrol ediniz.", BaseActivity.ALERT);
        return connected;
    }

    /**
     * Callers run on the main thread, so no host is contacted: a network interface that is up and
     * not the loopback counts as a connection. timeoutMs bounds nothing here.
     */
    public static boolean internetConnectionAvailable(int timeoutMs) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback())
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
    }
}
