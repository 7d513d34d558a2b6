// Stand-in for Firebase Auth's settings (firebase-auth is not served).
package com.google.firebase.auth;

public class FirebaseAuthSettings {
    private boolean forceRecaptcha;

    public void forceRecaptchaFlowForTesting(boolean force) {
        forceRecaptcha = force;
    }
}
