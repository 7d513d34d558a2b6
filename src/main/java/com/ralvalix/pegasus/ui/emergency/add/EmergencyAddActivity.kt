/*
 * Hosts the screen for adding an emergency contact, reached through createIntent with an
 * EmergencyContact passed as the "contact" extra. onCreate adds the injected
 * EmergencyContactAddFragment to contentFrame unless the frame already holds a fragment.
 */
package com.ralvalix.pegasus.ui.emergency.add

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.EmergencyAddViewModel
import unnamed.EmergencyContact
import unnamed.EmergencyContactAddFragment
import unnamed.addFragment
import javax.inject.Inject

class EmergencyAddActivity : AppActivity2<EmergencyAddViewModel>() {

    override fun getLayoutResId() = R.layout.emergency_add_act
    override fun getViewModelClass() = EmergencyAddViewModel::class.java

    @JvmField
    @Inject
    var fragmentProvider: Lazy<EmergencyContactAddFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            addFragment(fragment, R.id.contentFrame)
        }
    }

    companion object {
        /**
         * The contact parameter is non-null, so the built intent always carries a contact, which
         * the receiving code has to read under the "contact" key.
         */
        fun createIntent(
                context: Context,
                emergencyContact: EmergencyContact
        ): Intent {
            val intent = Intent(context, EmergencyAddActivity::class.java)
            intent.putExtra("contact", emergencyContact)
            return intent
        }

    }

}
