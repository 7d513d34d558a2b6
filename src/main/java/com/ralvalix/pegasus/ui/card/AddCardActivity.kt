/*
 * Hosts the card-adding screen: createIntent packs an AddCardRequest under the "cardData" extra,
 * and onCreate adds the injected CardAddController to contentFrame unless a fragment is already
 * there.
 */
package com.ralvalix.pegasus.ui.card

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.AddCardRequest
import unnamed.CardAddViewModel
import unnamed.CardAddController
import unnamed.addFragment
import javax.inject.Inject

class AddCardActivity : AppActivity2<CardAddViewModel>() {

    override fun getLayoutResId() = R.layout.add_card_act
    override fun getViewModelClass() = CardAddViewModel::class.java

    /**
     * Typed as CardAddController but cast to Fragment in onCreate, so the injected object has to
     * be a Fragment.
     */
    @JvmField
    @Inject
    var fragmentProvider: Lazy<CardAddController>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            addFragment(fragment, R.id.contentFrame)
        }
    }

    companion object {
        fun createIntent(context: Context, paymentData: AddCardRequest?): Intent {
            val intent = Intent(context, AddCardActivity::class.java)
            // Receivers must read the request under this exact key; a null request still stores
            // the key, mapped to null.
            intent.putExtra("cardData", paymentData)
            return intent
        }
    }

}
