// Stand-in for Firebase's com.google.firebase.FirebaseApp (see FirebaseOptions): one default app per process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (defaultApp != null) throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
        defaultApp = new FirebaseApp(options);
        return defaultApp;
    }
}
