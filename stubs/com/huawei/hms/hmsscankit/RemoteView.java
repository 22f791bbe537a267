// Stand-in for the HMS scan kit's com.huawei.hms.hmsscankit.RemoteView (not served here), a camera
// scanner view: it shows no camera. A run hands it a frame through onPreviewFrame as the camera would;
// while resumed and scanning, the frame is decoded (ScanUtil) and the codes go to the result callback.
// Without continuous scanning, scanning pauses after the first result.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class RemoteView extends FrameLayout {
    private final Rect boundingBox;
    private final boolean continuouslyScan;
    private OnResultCallback callback;
    private boolean resumed;
    private boolean scanning = true;
    private boolean light;

    private RemoteView(Activity activity, Rect boundingBox, boolean continuouslyScan) {
        super(activity);
        this.boundingBox = boundingBox;
        this.continuouslyScan = continuouslyScan;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        callback = null;
    }

    public void switchLight() {
        light = !light;
    }

    public boolean getLightStatus() {
        return light;
    }

    public void pauseContinuouslyScan() {
        scanning = false;
    }

    public void resumeContinuouslyScan() {
        scanning = true;
    }

    public void onPreviewFrame(Bitmap frame) {
        if (!resumed || !scanning || callback == null) return;
        // Whole frame decoded; boundingBox is unused, unlike HMS's scan area.
        HmsScan[] result = ScanUtil.decodeWithBitmap(getContext(), frame, new HmsScanAnalyzerOptions.Creator().create());
        if (result.length == 0) return;
        if (!continuouslyScan) scanning = false;
        callback.onResult(result);
    }

    public static class Builder {
        private Activity activity;
        private Rect boundingBox;
        private boolean continuouslyScan = true;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder setContinuouslyScan(boolean continuouslyScan) {
            this.continuouslyScan = continuouslyScan;
            return this;
        }

        /**
         * Ignored: all formats are decoded, unlike HMS, which scans only those given.
         */
        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(activity, boundingBox, continuouslyScan);
        }
    }
}
