/*
 * Exposes an InteractionSource's focus interactions as a Boolean Compose state that is true while
 * any Focus is still waiting for its matching Unfocus.
 */
package unnamed

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
fun InteractionSource.collectIsFocusedAsState(): State<Boolean> {
    val isFocused = remember { mutableStateOf(false) }
    // Keyed on the source, so switching to another source restarts collection with an empty list.
    LaunchedEffect(this) {
        // Focus interactions that have not yet been matched by an Unfocus.
        val focusInteractions = mutableListOf<Interaction>()
        interactions.collect { interaction ->
            when (interaction) {
                is FocusInteraction.Focus -> focusInteractions.add(interaction)
                is FocusInteraction.Unfocus -> focusInteractions.remove(interaction.focus)
            }
            // Recomputed after every interaction, so non-focus interactions leave the value
            // unchanged.
            isFocused.value = focusInteractions.isNotEmpty()
        }
    }
    return isFocused
}
