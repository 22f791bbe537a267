// Stand-in for Flutter's io.flutter.plugin.common.PluginRegistry listeners.
package io.flutter.plugin.common;

import android.content.Intent;

/**
 * Flutter's also holds other listener types absent here.
 */
public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
