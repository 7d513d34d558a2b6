/*
 * Returns true only when the response's totalOutstanding exceeds the first credit balance in the
 * given currency. A missing response, settings object or matching balance gives false.
 */
package unnamed

import java.util.ArrayList

fun BookingListResponse.isOverCreditLimit(outstandingSetting : OutstandingSetting?, currencyISO : String?): Boolean {
    val response = this.response ?: return false
    val balances = outstandingSetting?.amountByCurrencies as ArrayList<CreditBalance>? ?: return false
    return balances.filter{ currencyISO == it.currencyISO }.getOrNull(0)?.value?.let {
        response.totalOutstanding!! > it
    } ?: false
}
