/*
 * Gson type token that parses stored passenger-referral JSON into UserInfo.CreditInfo.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

public final class PaxReferralToken extends TypeToken<UserInfo.CreditInfo> {
}
