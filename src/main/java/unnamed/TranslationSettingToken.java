/*
 * Gson type token that parses stored translation settings into UserInfo.TranslationSetting.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

public final class TranslationSettingToken extends TypeToken<UserInfo.TranslationSetting> {
}
