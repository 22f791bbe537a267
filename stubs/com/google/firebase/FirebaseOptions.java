// Stand-in for Firebase's com.google.firebase.FirebaseOptions: Firebase is a server that commands other machines
// and is not served here.
package com.google.firebase;

public final class FirebaseOptions {
    private final String gcmSenderId;
    private final String applicationId;

    private FirebaseOptions(String gcmSenderId, String applicationId) {
        this.gcmSenderId = gcmSenderId;
        this.applicationId = applicationId;
    }

    public static final class Builder {
        private String gcmSenderId;
        private String applicationId;

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /**
         * Builds even when no application id was set; Firebase's build rejects a missing
         * application id.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(gcmSenderId, applicationId);
        }
    }
}
