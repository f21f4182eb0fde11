/*
 * Reports Java exceptions to the crash log through FwLog. Both handlers turn the exception's stack
 * into a string and pass it to reportJavaCrash. The runtime handler then rethrows the same
 * exception, while the remote handler only prints its stack and returns.
 */
package io.rong.common.fwlog;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import cn.rongcloud.wrapper.RongCloudCrash;
import cn.rongcloud.wrapper.util.ABIUtil;
import cn.rongcloud.wrapper.util.SDKTypeUtil;

public class FwLogUtil {

    public static void handleRuntimeException(RuntimeException runtimeException, Context context) {

        String stackTrace = FwLog.stackToString(runtimeException);
        reportJavaCrash(stackTrace);
        throw runtimeException;
    }

    public static void handleRemoteException(RemoteException remoteException, Context context) {

        String stackTrace = FwLog.stackToString(remoteException);
        reportJavaCrash(stackTrace);
        remoteException.printStackTrace();
    }

    public static void reportJavaCrash(String stackTrace) {

        // The SDK type is worked out from the text of the stack trace itself.
        int sdkType = SDKTypeUtil.getSDKTypeByJavaTrace(stackTrace);
        String mmdd = "L-crash_java-S";
        String contentKeyFormat = "APILevel|abi|brand|model|%s|%s|%s|%s";
        // Gives "APILevel|abi|brand|model|imVersion|rtcVersion|crashTimestamp|stacks", whose eight
        // names line up in order with the eight values passed after it to FwLog.write.
        String contentKey = String.format(contentKeyFormat, "imVersion", "rtcVersion", "crashTimestamp", "stacks");
        FwLog.write(
                0,
                sdkType,
                mmdd,
                contentKey,
                Build.VERSION.SDK_INT,
                ABIUtil.getCurrentAbi(),
                Build.BRAND,
                Build.MODEL,
                RongCloudCrash.getInstance().getIMVersion(),
                RongCloudCrash.getInstance().getRTCVersion(),
                System.currentTimeMillis(),
                stackTrace
        );
    }
}
