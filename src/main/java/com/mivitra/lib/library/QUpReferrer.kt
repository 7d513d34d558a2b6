package com.mivitra.lib.library

import android.content.Context
import android.net.Uri

/**
 * Keeps what a referral brought in until sign-in: the referral code (from a referral link or the
 * install referrer), the phone and country looked up for it, and the install referrer's source.
 */
object QUpReferrer {
    private const val PREFS = "qup_referrer"
    private const val CODE = "referral_code"
    private const val PHONE = "phone"
    private const val COUNTRY = "country"
    private const val REFERRER = "referrer"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun saveReferralCode(context: Context, code: String?) {
        prefs(context).edit().putString(CODE, code).apply()
    }

    /**
     * Saves the install referrer (a query string such as "utm_source=x&referralCode=y"); a referral
     * code in it becomes the saved code.
     */
    @JvmStatic
    fun saveReferrer(context: Context, referrer: String?) {
        val editor = prefs(context).edit().putString(REFERRER, referrer)
        val code = referrer?.let { Uri.parse("?$it").getQueryParameter("referralCode") }
        if (!code.isNullOrEmpty()) {
            editor.putString(CODE, code)
        }
        editor.apply()
    }

    @JvmStatic
    fun savePhone(context: Context, number: String?, country: String?) {
        prefs(context).edit().putString(PHONE, number).putString(COUNTRY, country).apply()
    }

    /** The referral code, the phone and its country, in that order; null where none is saved. */
    @JvmStatic
    fun getReferrer(context: Context): Array<String?> {
        val prefs = prefs(context)
        return arrayOf(prefs.getString(CODE, null), prefs.getString(PHONE, null), prefs.getString(COUNTRY, null))
    }

    /** The install referrer's utm_source, or null. */
    @JvmStatic
    fun getSource(context: Context): String? {
        val referrer = prefs(context).getString(REFERRER, null) ?: return null
        return Uri.parse("?$referrer").getQueryParameter("utm_source")
    }

    /** Drops the referral code and its phone. */
    @JvmStatic
    fun clear(context: Context) {
        prefs(context).edit().remove(CODE).remove(PHONE).remove(COUNTRY).apply()
    }

    /** After a sign-in the referral has been handed in: nothing of it is kept. */
    @JvmStatic
    fun submitReferrer(context: Context) {
        prefs(context).edit().clear().apply()
    }
}
