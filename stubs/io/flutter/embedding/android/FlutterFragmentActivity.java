// Stand-in for Flutter's io.flutter.embedding.android.FlutterFragmentActivity: Flutter's engine is a
// host program that cannot run here, so no Flutter UI is shown. It gets its engine through
// provideFlutterEngine, lets configureFlutterEngine add plugins, attaches them to this activity,
// forwards activity and permission results to the listeners they add, and destroys the engine with
// the activity.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;
    private final List<PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();

    private final ActivityPluginBinding binding = new ActivityPluginBinding() {
        public Activity getActivity() {
            return FlutterFragmentActivity.this;
        }

        public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
            resultListeners.add(listener);
        }

        public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
            resultListeners.remove(listener);
        }

        public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
        }

        public void removeRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
            permissionListeners.remove(listener);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.attachToActivity(binding);
    }

    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        return null;
    }

    /**
     * Empty here, so no plugins are registered unless a subclass adds them; Flutter's default
     * registers the app's generated plugins.
     */
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(resultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PluginRegistry.RequestPermissionsResultListener listener : new ArrayList<>(permissionListeners)) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // This destroys the engine even when provideFlutterEngine supplied it; Flutter leaves an
        // engine provided by the host alive.
        if (flutterEngine != null) flutterEngine.destroy();
        super.onDestroy();
    }
}
