package com.zalnenex.humanperform.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Listens for connectivity broadcasts and tells its listeners when the device goes online or
 * offline. The state at construction time is the starting point, and the sticky broadcast delivered
 * on registration only refreshes it, so listeners hear about real changes only.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final Set<NetworkStateReceiverListener> listeners = new LinkedHashSet<>();
    private boolean connected;

    public interface NetworkStateReceiverListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }

    public NetworkStateReceiver(Context context) {
        connected = isConnected(context);
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean nowConnected = isConnected(context);
        if (isInitialStickyBroadcast()) {
            connected = nowConnected;
            return;
        }
        if (nowConnected == connected) {
            return;
        }
        connected = nowConnected;
        for (NetworkStateReceiverListener listener : new ArrayList<>(listeners)) {
            if (connected) {
                listener.onNetworkAvailable();
            } else {
                listener.onNetworkUnavailable();
            }
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
