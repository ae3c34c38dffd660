/*
 * Stand-in for the Facebook SDK's CallbackManager (facebook-core): takes the activity results of the
 * SDK's screens; ActivityResultParameters is what the login activity-result contract hands back.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> FacebookSdk.isFacebookRequestCode(requestCode);
        }
    }

    final class ActivityResultParameters {
        private final int requestCode;
        private final int resultCode;
        private final Intent data;

        public ActivityResultParameters(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Intent getData() {
            return data;
        }
    }
}
