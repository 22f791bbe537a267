// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine: Flutter's engine is a host program
// that cannot run here. It keeps the route and arguments Dart would start with, hands plugins their
// bindings, attaches ActivityAware plugins to an activity and detaches everything on destroy.
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final String initialRoute;
    private final List<String> dartEntrypointArgs;
    private ActivityPluginBinding activityBinding;

    /**
     * No generated plugins are registered here; Flutter's constructor registers the app's
     * generated plugins by default.
     */
    public FlutterEngine(Context context) {
        this(context, "/", null);
    }

    FlutterEngine(Context context, String initialRoute, List<String> dartEntrypointArgs) {
        this.pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), this);
        this.initialRoute = initialRoute;
        this.dartEntrypointArgs = dartEntrypointArgs != null ? dartEntrypointArgs : new ArrayList<>();
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    public String getInitialRoute() {
        return initialRoute;
    }

    public List<String> getDartEntrypointArgs() {
        return dartEntrypointArgs;
    }

    public PluginRegistry getPlugins() {
        return new PluginRegistry() {
            @Override
            public void add(FlutterPlugin plugin) {
                if (plugins.containsKey(plugin.getClass())) return;
                plugins.put(plugin.getClass(), plugin);
                plugin.onAttachedToEngine(pluginBinding);
                if (activityBinding != null && plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
                }
            }

            @Override
            public boolean has(Class<? extends FlutterPlugin> pluginClass) {
                return plugins.containsKey(pluginClass);
            }
        };
    }

    /**
     * Attaching again does not first detach plugins from the earlier activity; Flutter detaches
     * them before the new attach.
     */
    public void attachToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(binding);
        }
    }

    public void detachFromActivity() {
        if (activityBinding == null) return;
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
        }
        activityBinding = null;
    }

    public void destroy() {
        detachFromActivity();
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
    }
}
