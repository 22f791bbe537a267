// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngineGroup (see FlutterEngine).
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.List;

public class FlutterEngineGroup {
    /**
     * The context is ignored in this stub; Flutter's group uses it to start the engine loader.
     */
    public FlutterEngineGroup(Context context) {
    }

    public FlutterEngine createAndRunEngine(Options options) {
        return new FlutterEngine(options.context, options.initialRoute, options.dartEntrypointArgs);
    }

    public static class Options {
        private final Context context;
        private String initialRoute = "/";
        private List<String> dartEntrypointArgs;

        public Options(Context context) {
            this.context = context;
        }

        public Options setInitialRoute(String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        public Options setDartEntrypointArgs(List<String> dartEntrypointArgs) {
            this.dartEntrypointArgs = dartEntrypointArgs;
            return this;
        }
    }
}
