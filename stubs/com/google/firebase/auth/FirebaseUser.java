// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served): no user ever signs in here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
