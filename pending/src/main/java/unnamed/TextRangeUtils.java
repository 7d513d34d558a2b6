package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Text extraction helpers for a text range source.
 *
 */
public final class TextRangeUtils {
    /**
     * Returns the current selected text.
     */
    public static final TextSpan getSelectedText(TextRangeSource $this$selectedText) {
        Intrinsics.checkNotNullParameter($this$selectedText, "<this>");
        return $this$selectedText.getTextSpan().subRange($this$selectedText.getRange());
    }

    /**
     * Returns at most [numChars] characters before the end of the range.
     * @param $this$takeTextBeforeEnd the source text
     * @param numChars number of characters to take, must be non-negative
     */
    public static final TextSpan takeTextBeforeEnd(TextRangeSource $this$takeTextBeforeEnd, int numChars) {
        Intrinsics.checkNotNullParameter($this$takeTextBeforeEnd, "<this>");
        // The start is clamped at 0. For example, a range ending at 3 with numChars 5 gives
        // subSequence(0, 3).
        return $this$takeTextBeforeEnd.getTextSpan().subSequence(Math.max(0, TextIndex.getEnd($this$takeTextBeforeEnd.getRange()) - numChars), TextIndex.getEnd($this$takeTextBeforeEnd.getRange()));
    }

    /**
     * Returns at most [numChars] characters from the start of the range.
     * @param $this$takeTextAfterStart the source text
     * @param numChars number of characters to take, must be non-negative
     */
    public static final TextSpan takeTextAfterStart(TextRangeSource $this$takeTextAfterStart, int numChars) {
        Intrinsics.checkNotNullParameter($this$takeTextAfterStart, "<this>");
        // The end is capped by the raw text length, not by the range end, so the result can extend
        // past the range. For example, start 8, numChars 5 and length 10 give (8, 10).
        return $this$takeTextAfterStart.getTextSpan().subSequence(TextIndex.getStart($this$takeTextAfterStart.getRange()), Math.min((TextIndex.getStart($this$takeTextAfterStart.getRange()) + numChars), $this$takeTextAfterStart.getRawText().length()));
    }
}
