// Replacement for Tencent mars xlog's com.tencent.mars.xlog.Xlog (native code, not served). Lines are
// kept in memory and written as plain text to <logDir>/<prefix>_<yyyyMMdd>.xlog on flush; files older
// than the max alive time are deleted then. The public key is not used: nothing is encrypted.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {
    private static String logDir;
    private static String prefix;
    private static final StringBuilder buffer = new StringBuilder();
    private static long maxAliveSeconds = 10 * 24 * 60 * 60L;

    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                            String namePrefix, String pubKey) {
        // The level, mode, cache directory and isLoadLib are ignored, so each logI line is kept
        // whatever level was asked for; native xlog drops lines below the set level.
        Xlog.logDir = logDir;
        Xlog.prefix = namePrefix;
    }

    public long getXlogInstance(String namePrefix) {
        return 0;
    }

    public void setMaxAliveTime(long logInstancePtr, long aliveSeconds) {
        maxAliveSeconds = aliveSeconds;
    }

    /**
     * This has no effect in this stub; native xlog also echoes lines to the console when this is
     * turned on.
     */
    public void setConsoleLogOpen(long logInstancePtr, boolean isOpen) {
    }

    @Override
    public void logI(long logInstancePtr, String tag, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        synchronized (buffer) {
            buffer.append('[').append(time).append("][I][").append(tag).append("] ").append(msg).append('\n');
        }
    }

    @Override
    public void appenderFlush(long logInstancePtr, boolean isSync) {
        if (logDir == null) return;
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        synchronized (buffer) {
            try (FileWriter writer = new FileWriter(new File(logDir, prefix + "_" + day + ".xlog"), true)) {
                writer.write(buffer.toString());
                buffer.setLength(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File[] files = new File(logDir).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (System.currentTimeMillis() - file.lastModified() > maxAliveSeconds * 1000) file.delete();
        }
    }

    @Override
    public void appenderClose() {
        appenderFlush(0, true);
    }
}
