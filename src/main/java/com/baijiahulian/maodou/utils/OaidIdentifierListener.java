/*
 * Receives the identifier-supplier callback and passes the OAID string to a callback supplied by
 * the caller. onSupport is the only place where the supplier is read.
 */
package com.baijiahulian.maodou.utils;

import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * onSupport()回调处仅直接获取OAID
 */

public class OaidIdentifierListener implements IIdentifierListener {

    public interface OaidCallback {
        void onOaidReceived(String oaid);
    }

    private OaidCallback callbackListener;

    public OaidIdentifierListener(OaidCallback callback) {
        callbackListener = callback;
    }

    @Override
    public void onSupport(IdSupplier ids) {
        // If the supplier or the callback is null, the method only logs and returns, so the caller
        // gets no notification.
        if (ids == null) {
            Log.w("DemoHelper", "onSupport: supplier is null");
            return;
        }
        if (callbackListener == null) {
            Log.w("DemoHelper", "onSupport: callbackListener is null");
            return;
        }

        // The OAID is forwarded whatever these flags say, so it may be null or empty.
        boolean isSupported = ids.isSupported();
        boolean isLimited = ids.isLimited();
        String oaid = ids.getOAID();

        Log.d("DemoHelper", "onSupport: ids: \n" + oaid);
        callbackListener.onOaidReceived(oaid);
    }
}
