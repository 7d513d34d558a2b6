/*
 * Keeps the promo state for a booking as observable fields, filled by repository calls. Most
 * actions show loading, run launchRequest on viewModelScope, then hide loading and publish the
 * result to promoList, promoResult, searchResult, selectedPromo or promoMessage. The referral
 * check in isReferralApplicable can blank a promo's customer type both when the list loads and
 * when a promo is applied. applyPromo builds its request from the caller's booking JSON plus the
 * promo code and an optional partial-payment value.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.gojo.customer.R
import javax.inject.Inject
import org.json.JSONObject

class PromoViewModel @Inject constructor(private val tripViewModel: BookingState): AppViewModel() {
    val promoList = LiveData2<List<Promo>>()
    val promoResult = LiveData2<PromoResponse?>()
    val promoMessage = LiveData2<String?>()
    val selectedPromo = LiveData2<Promo>()
    val searchResult = LiveData2<List<Promo>?>()
    val promoEnabled = LiveData2<Boolean?>()

    /** Where the promo banners are served from. */
    val imageBaseUrl: String
        get() = prefs().getServerImage() ?: ""

    /** The zone promo validity dates are shown in. */
    fun getTimeZone(): String = java.util.TimeZone.getDefault().id

    fun addPromo(code: String) {
        showLoading()
        val queries = JSONObject()
        queries.put("promoCode",code)
        queries.put("bookFrom","paxApp")
        // On error only the loading indicator is hidden, and promoResult keeps its previous value.
        launchRequest(viewModelScope,{repository.fetchCompanyInfo(queries)},{
            hideLoading()
            promoResult.value = it
        }, onError = {hideLoading()})
    }

    /**
     * True in two cases. The first is when the referee type is "promo", the referral type is
     * "passenger" and the referee's paidByDriver is exactly false. The second is when the referral
     * type is "driver" in any letter case and the current location's paidByDriver is false. A null
     * paidByDriver gives false in either case.
     */
    private fun isReferralApplicable(): Boolean {
        val paidByDriver = repository.getLastLoginInfo()?.refereeGet?.paidByDriver
        val isPromoValue = repository.getLastLoginInfo()?.refereeGet?.type == "promo"
        val promoFor = repository.getReferralModel()?.referralType.orEmpty()
        return when {
            isPromoValue && promoFor == "passenger" && paidByDriver == false -> true
            "driver".equals(promoFor, true) -> {
                val isPaid = repository.getCurrentLocation()?.paidByDriver
                isPaid == false
            }
            else -> false
        }
    }

    /**
     * Each call returns a new LiveData that runs the request once observed, and loading is hidden
     * before the response is emitted.
     */
    fun checkRedeem(id: String): LiveData<PromoResponse?> = liveData {
        showLoading()
        val queries = hashMapOf<String,Any>()
        queries["type"] = "promotion"
        queries["_id"] = id
        val response = networkBoundResource { repository.fetchAddressBook(queries) }
        hideLoading()
        emit(response)
    }

    fun getListPromoCode() {
        showLoading()
        launchRequest(viewModelScope,{repository.fetchPromotions()},{
            hideLoading()
            val list = it.list
            // When referral applies, promos whose type contains "referral" get an empty type. The
            // list items are changed in place before promoList publishes them.
            if (isReferralApplicable() && list != null) {
                for (promo in list) {
                    if (promo.promoCustomerType?.contains("referral") == true) {
                        promo.promoCustomerType = ""
                    }
                }
            }
            promoList.value = list
        }, onError = {handleError()})
    }

    fun hasActiveDiscount(): Boolean {
        val discount = repository.getCurrentFleet()
        // A null fleet counts as no active discount.
        return discount?.isActive == true
    }


    fun getPointInfo() = liveData {
        val response = networkBoundResource { repository.fetchLocations() }
        emit(response)
    }


    fun getPointList() = liveData {
        val response = networkBoundResource { repository.fetchOffers() }
        emit(response)
    }

    fun hasCustomerPromo() = repository.hasActiveOrder()

    fun searchPromo(code: String) {
        // Results go straight to searchResult without showing loading.
        launchRequest(viewModelScope,{repository.fetchCardTransactions(code)},{
            searchResult.value = it
        })
    }

    fun applyPromo(promo: Promo, context: Context?, bookingJson: String, paymentCard: PaymentCard2?) {
        // A promo with a null code does nothing, not even show loading.
        promo.promotionCode?.let {
            showLoading()
            // Yields 13 only when location sharing is on, the preference is enabled and
            // tripViewModel allows partial payment. Otherwise it yields null.
            val integer = run {
                val partialPayment = repository.getUserPreference()
                if (repository.isLocationShared() && partialPayment?.enable == true) {
                    if (tripViewModel.isPartialPaymentAllowed())
                        13 else null
                }
                else null
            }
            val param = JSONObject(bookingJson).apply {
                put("promotionCode",promo.promotionCode)
                // org.json drops the key when put with null, so this field is only sent when the
                // value is 13.
                put("primaryPartialMethod",integer)
            }
            // On failure selectedPromo is cleared before the error is handled.
            launchRequest(viewModelScope,{repository.fetchBookPrice(param)},{
                hideLoading()
                // Codes 427 and 431 dereference context with !!, so callers need to pass a
                // non-null context. Other unknown codes post a message only when context is
                // present, and post null otherwise.
                when (it.returnCode) {
                    427 -> {
                        promoMessage.value = context!!.getString(R.string.warning_profile_not_verify,promo.allValue(context))
                    }
                    431 -> {
                        val paymentType = PaymentCard.getDisplayName(paymentCard,context!!)
                        promoMessage.value = context.getString(R.string.error_promo_not_match_method,paymentType)
                    }
                    // The customer type from the response replaces the promo's own. The referral
                    // rule is then applied again before the promo is published.
                    1 -> {
                        promo.promoCustomerType = it.response?.promoCustomerType
                        if (isReferralApplicable() && promo.promoCustomerType?.contains("referral") == true) {
                            promo.promoCustomerType = ""
                        }
                        selectedPromo.value = promo
                    }
                    else -> promoMessage.value = context?.getString(it.messageCode)
                }
            }, onError = {
                selectedPromo.clear()
                handleError()
            })
        }
    }




}
