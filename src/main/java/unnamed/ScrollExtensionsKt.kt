/*
 * Scroll helpers for a Compose ScrollableState that each run inside one scroll block and return
 * the pixels actually consumed.
 */
package unnamed

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.animation.core.AnimationSpec as AnimationSpec2

suspend fun ScrollableState.animateScrollBy(value: Float, animationSpec: AnimationSpec2<Float> = spring()): Float {
  // Sums what each animation frame actually consumed, so the next frame only scrolls the remaining
  // delta.
  var previousValue = 0f
  scroll {
    animate(0f, value, animationSpec = animationSpec) { currentValue, _ ->
      previousValue += scrollBy(currentValue - previousValue)
    }
  }
  return previousValue
}

suspend fun ScrollableState.scrollBy(value: Float): Float {
  var consumed = 0f
  scroll {
    consumed = scrollBy(value)
  }
  return consumed
}
