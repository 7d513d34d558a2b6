// Stand-in for Firebase Auth's PhoneAuthProvider (firebase-auth is not served): no SMS is sent here, so a verification fails.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                         OnVerificationStateChangedCallbacks callbacks) {
        // Fails before returning, whatever the arguments; Firebase sends an SMS, then calls
        // onCodeSent or onVerificationCompleted.
        callbacks.onVerificationFailed(new FirebaseException("Phone verification is not available"));
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }
}
