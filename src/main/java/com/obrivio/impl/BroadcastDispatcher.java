/*
 * Sends each received broadcast to a static, class-wide set of DispatchedReceiver instances. The
 * static initializer registers a NetworkReceiver. onReceive logs a fixed message, then calls each
 * receiver in registration order with the same context and intent.
 */
package com.obrivio.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrivio.IBroadcastReceiver;
import com.obrivio.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Forwards received broadcasts to every registered receiver.
 * */
public class BroadcastDispatcher implements IBroadcastReceiver
{
    private final static String logTag = BroadcastDispatcher.class.getName();
    /**
     * LinkedHashMap keeps insertion order for dispatch. Keying by class name allows only one
     * receiver per class.
     */
    private final static Map<String, DispatchedReceiver> receivers = new LinkedHashMap<String, DispatchedReceiver>();
    
    static
    {
        register(new NetworkReceiver());
    }

    public BroadcastDispatcher(BroadcastReceiver broadcastReceiver)
    {
        for (DispatchedReceiver dpr : receivers.values())
        {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogUtil.out(logTag, "BaseBroadcastReceiver version:208", 3);
        for (DispatchedReceiver receiver : receivers.values())
        {
            receiver.onReceive(context, intent);
        }
    }
    
    private static synchronized void register(DispatchedReceiver receiver) {
        String className = receiver.getClass().getName();
        // A later receiver of an already registered class is ignored, so the first instance stays
        // in the map.
        if (!receivers.containsKey(className)) {
            receivers.put(className, receiver);
        }
    }
}
