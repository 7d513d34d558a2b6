package unnamed

import android.app.Activity
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit

/**
 * Phone sign-in through Firebase. The callback gets a stage and a value: 1 failed (the message),
 * 2 code sent (the verification id), 3 signed in (the verification id, for the server).
 */
object FirebaseAuthUtils {

    fun requestVerify(activity: Activity, phoneNumber: String, callback: (Int, String?) -> Unit) {
        PhoneAuthProvider.verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, activity,
            object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                private var verificationId: String? = null

                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    signInWithCredential(FirebaseAuth.getInstance(), credential) { stage, _ ->
                        callback(stage, if (stage == 3) verificationId else null)
                    }
                }

                override fun onVerificationFailed(exception: FirebaseException) {
                    callback(1, exception.message)
                }

                override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                    this.verificationId = verificationId
                    callback(2, verificationId)
                }
            })
    }

    fun signInWithCredential(auth: FirebaseAuth, credential: PhoneAuthCredential, callback: (Int, String?) -> Unit) {
        auth.signInWithCredential(credential)
            .addOnSuccessListener { callback(3, null) }
            .addOnFailureListener { callback(1, it.message) }
    }
}
