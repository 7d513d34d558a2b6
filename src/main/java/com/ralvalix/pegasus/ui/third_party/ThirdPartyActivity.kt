/*
 * Hosts the third-party screen. createIntent packs its from, url and type values into one
 * serializable ThirdPartyParams extra, and onCreate turns on the home button and then puts the
 * injected ThirdPartyFragment into contentFrame.
 */
package com.ralvalix.pegasus.ui.third_party

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import unnamed.ActivityUtils
import dagger.Lazy
import java.io.Serializable
import javax.inject.Inject
import unnamed.ThirdPartyFragment
import unnamed.ThirdPartyViewModel

/**
 * Activity for third party.
 */
class ThirdPartyActivity : AppActivity2<ThirdPartyViewModel>() {

    @JvmField @Inject var fragmentProvider: Lazy<ThirdPartyFragment>? = null
    private val layoutId =
        R.layout.third_party_act

    /**
     * Serializable so that the whole object can travel as a single Intent extra. Because the
     * fields are var, a receiver can change its copy.
     */
    data class ThirdPartyParams (var from : Int, var url : String?, var type: String?) : Serializable
    {
        // The printed label is ThreeDSInfo, not the class name.
        override fun toString(): String {
            return "ThreeDSInfo(from=$from, url=$url, type=$type)"
        }
    }

    companion object {
        /**
         * The parameters go under the key "TopUpGCashResponse", so the reading side must use that
         * same key. When the caller leaves out from, it is 0.
         */
        fun createIntent(context: Context, url:String?, type: String?, from : Int = 0 ) = Intent(context, ThirdPartyActivity::class.java).apply {
            putExtra("TopUpGCashResponse", ThirdPartyParams(from, url, type))
        }
    }

    override fun getLayoutResId(): Int {

        return layoutId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The home button is turned on before the fragment is added.
        setHomeButtonEnabled(true)
        supportFragmentManager.findFragmentById(R.id.contentFrame) ?: ActivityUtils.addFragment(this,
            fragmentProvider?.get() as Fragment, R.id.contentFrame)

    }

    override fun getViewModelClass() =
        ThirdPartyViewModel::class.java

}
