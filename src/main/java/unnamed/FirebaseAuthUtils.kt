package unnamed

import android.app.Activity
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit

/**
 * Phone sign-in through Firebase. The callback gets a stage and a value: 1 failed (the message),
 * 2 code sent (the verification id), 3 signed in (the user's ID token, for the server).
 */
object FirebaseAuthUtils {

    fun requestVerify(activity: Activity, phoneNumber: String, callback: (Int, String?) -> Unit) {
        PhoneAuthProvider.verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, activity,
            object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    signInWithCredential(FirebaseAuth.getInstance(), credential, callback)
                }

                override fun onVerificationFailed(exception: FirebaseException) {
                    callback(1, exception.message)
                }

                override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                    callback(2, verificationId)
                }
            })
    }

    fun signInWithCredential(auth: FirebaseAuth, credential: PhoneAuthCredential, callback: (Int, String?) -> Unit) {
        auth.signInWithCredential(credential)
            .addOnSuccessListener { result ->
                // The server checks the signed-in user's ID token.
                result.user.getIdToken(false)
                    .addOnSuccessListener { callback(3, it.token) }
                    .addOnFailureListener { callback(1, it.message) }
            }
            .addOnFailureListener { callback(1, it.message) }
    }
}
