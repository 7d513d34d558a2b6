/*
 * Computes an elevation from the enabled flag and the newest interaction still open on
 * interactionSource. It moves a remembered animatable toward that elevation and returns
 * animatable.g() so callers read the current value.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class DefaultButtonElevation(
    private val defaultElevation: ec0,
    private val pressedElevation: ec0,
    private val disabledElevation: ec0
) : ag {
    @Composable
    override fun a(
        enabled: Boolean,
        interactionSource: wa
    ): fm<ec0> {
        val interactions = remember { cm.e<va>() }

        // Each bb is added to the list, and a cb or ab removes the entry its a() points to, so the
        // list keeps only unmatched bb items.
        tk.f(interactionSource) {
            interactionSource.c().collect { interaction ->
                when (interaction) {
                    is bb -> interactions.add(interaction)
                    is cb -> interactions.remove(interaction.a())
                    is ab -> interactions.remove(interaction.a())
                }
            }
        }

        val interaction = interactions.lastOrNull()

        // Disabled wins over any interaction. Otherwise pressedElevation applies only when the
        // newest entry is a bb, and an empty list gives defaultElevation.
        val target = when {
            !enabled -> disabledElevation
            interaction is bb -> pressedElevation
            else -> defaultElevation
        }

        val animatable = remember { e6(target, f8.e(ec0.b)) }

        if (!enabled) {
            // No transition when moving to a disabled state
            tk.f(target) {
                animatable.u(target)
            }
        } else {
            tk.f(target) {
                val lastInteraction = when (animatable.m()) {
                    pressedElevation -> bb(xs.b.c())
                    else -> null
                }
                bh.c(animatable, target, lastInteraction, interaction)
            }
        }
        return animatable.g()
    }
}
