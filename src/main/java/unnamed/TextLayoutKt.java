/*
 * Estimates the widest unbreakable run of text and checks whether letter spacing is in effect.
 * getMaxLineWidth walks line break opportunities, keeps the ten longest segments by character
 * count in a heap ordered shortest first, then measures only those with the paint and returns the
 * largest pixel width. hasSpanOrSpacing reports letter spacing from the paint or from letter
 * spacing spans.
 */
package unnamed;

import androidx.compose.ui.text.android.CharSequenceCharacterIterator;
import androidx.compose.ui.text.android.SpannedExtensionsKt;
import androidx.compose.ui.text.android.style.LetterSpacingSpanEm;
import androidx.compose.ui.text.android.style.LetterSpacingSpanPx;
import kotlin.jvm.internal.Intrinsics;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;

import java.text.BreakIterator;
import java.util.Iterator;
import java.util.PriorityQueue;

public final class TextLayoutKt {

    public static final float getMaxLineWidth(CharSequence text, TextPaint paint) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(paint, "paint");
        BreakIterator breakIterator = BreakIterator.getLineInstance(paint.getTextLocale());
        breakIterator.setText(new CharSequenceCharacterIterator(text, 0, text.length()));
        // Keeps the ten widest segments between line break opportunities
        PriorityQueue priorityQueue = new PriorityQueue(10, LineGapComparator.INSTANCE);
        int first = 0;
        // The first break after offset 0 closes the first segment. next() returns -1
        // (BreakIterator.DONE) when there are no more breaks, so empty text leaves the queue empty
        // and the result is 0.
        int next = breakIterator.next();
        while (next != -1) {
            if (priorityQueue.size() < 10) {
                priorityQueue.add(new Pair(Integer.valueOf(first), Integer.valueOf(next)));
            } else {
                Pair pair = (Pair) priorityQueue.peek();
                // The head is the shortest segment kept. It is replaced only by a strictly longer
                // one, so ties keep the earlier segment. For example, a head of length 3 is
                // replaced by a new segment of length 5.
                if (pair != null && ((Number) pair.getSecond()).intValue() - ((Number) pair.getFirst()).intValue() < next - first) {
                    priorityQueue.poll();
                    priorityQueue.add(new Pair(Integer.valueOf(first), Integer.valueOf(next)));
                }
            }
            // The next segment starts where this one ended.
            first = next;
            next = breakIterator.next();
        }

        Iterator<Pair<Integer, Integer>> iterator = priorityQueue.iterator();
        float v = 0.0f;
        while(iterator.hasNext()) {
            Pair pair = (Pair) iterator.next();
            int intValue = ((Number) pair.component1()).intValue();
            int intValue2 = ((Number) pair.component2()).intValue();
            // Every kept segment is measured because pixel width can rank differently from
            // character count.
            float max = Layout.getDesiredWidth(text, intValue, intValue2, paint);
            v = Math.max(v, max);
        }
        return v;
    }

    public static final boolean requiresSpanLayout(float f, CharSequence text, TextPaint textPaint) {
        // Delegates to hasSpanOrSpacing unchanged.
        return hasSpanOrSpacing(f, text, textPaint);
    }

    public static final boolean hasSpanOrSpacing(float f, CharSequence charSequence, TextPaint textPaint) {
        // Returns true only when f is nonzero and the text is Spanned. Otherwise the result is
        // false even if the paint has letter spacing.
        if ((f != 0.0f) && (charSequence instanceof Spanned)) {
            if (!(textPaint.getLetterSpacing() == 0.0f)) {
                return true;
            }
            Spanned spanned = (Spanned) charSequence;
            // A letter spacing span in either pixels or em units is enough.
            if (SpannedExtensionsKt.hasSpan(spanned, LetterSpacingSpanPx.class) || SpannedExtensionsKt.hasSpan(spanned, LetterSpacingSpanEm.class)) {
                return true;
            }
        }
        return false;
    }
}
