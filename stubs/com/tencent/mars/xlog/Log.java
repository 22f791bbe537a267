// Replacement for Tencent mars xlog's com.tencent.mars.xlog.Log (native code, not served): hands the
// lines to the LogImp that was set (Xlog here).
package com.tencent.mars.xlog;

public class Log {
    private static LogImp logImp;

    public interface LogImp {
        void logI(long logInstancePtr, String tag, String msg);

        void appenderFlush(long logInstancePtr, boolean isSync);

        void appenderClose();
    }

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void i(String tag, String msg) {
        if (logImp != null) logImp.logI(0, tag, msg);
    }

    public static void appenderFlushSync(boolean isSync) {
        if (logImp != null) logImp.appenderFlush(0, isSync);
    }

    public static void appenderClose() {
        if (logImp != null) logImp.appenderClose();
    }
}
