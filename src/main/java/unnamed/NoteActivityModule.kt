/*
 * Dagger module that supplies values read from the extras of the intent that launched
 * NoteActivity, so other injected classes receive them directly.
 */
package unnamed

import com.ralvalix.pegasus.ui.note.NoteActivity
import dagger.Module
import dagger.Provides

@Module
abstract class NoteActivityModule {

    @Module
    companion object {
        @JvmStatic
        @Provides
        fun readAction(activity: NoteActivity): String {
            // The non-null cast throws when the "action" extra is missing, so every launch must
            // supply it.
            return activity.intent.getStringExtra("action") as String
        }

        @JvmStatic
        @Provides
        fun readImageData(activity: NoteActivity): Instructions? {
            // The safe cast yields null when "imageData" is absent or holds another type.
            return activity.intent.getSerializableExtra("imageData") as? Instructions
        }
    }
}
