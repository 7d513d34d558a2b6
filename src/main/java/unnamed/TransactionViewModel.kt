package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/** The wallet's transaction history, page by page ({mediaUrl}/api/v1/report/pax-transaction-history). */
class TransactionViewModel @Inject constructor() : AppViewModel() {
    private val transactions = LiveData2<TransactionPage?>()

    fun getTransactions(): LiveData<TransactionPage?> = transactions

    /** Loads the page of pageSize transactions starting at offset; a failure gives a null page. */
    fun loadTransactions(offset: Int, pageSize: Int) {
        val queries = HashMap<String, Any?>()
        queries["offset"] = offset
        queries["limit"] = pageSize
        launchRequest(viewModelScope, { repository.fetchAddresses(queries) }, {
            transactions.value = it
        }, onError = { transactions.value = null })
    }

    fun isTopUpEnabled(): Boolean = repository.isWalletEnabled()
}
