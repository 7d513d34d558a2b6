/*
 * Maps between positions in the whole text and positions inside one paragraph. startIndex and
 * endIndex bound the paragraph's characters, startLineIndex offsets its line numbers and top
 * offsets its y coordinates. The toLocal methods subtract these offsets and the toAbsolute methods
 * add them back, so a local value converted back to absolute gives the original. Equality and
 * hashing cover all seven fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ParagraphInfo {
    public final Paragraph paragraph;
    public final int startIndex;
    public final int endIndex;
    /**
     * These four fields can be reassigned, and they take part in equals and hashCode, so changing
     * them changes equality and the hash.
     */
    public int startLineIndex;
    public int endLineIndex;
    public float top;
    public float bottom;

    public ParagraphInfo(Paragraph paragraph, int startIndex, int endIndex, int startLineIndex, int endLineIndex, float top, float bottom) {
        Intrinsics.checkNotNullParameter(paragraph, "paragraph");
        this.paragraph = paragraph;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.startLineIndex = startLineIndex;
        this.endLineIndex = endLineIndex;
        this.top = top;
        this.bottom = bottom;
    }

    public final Paragraph getParagraph() {
        return paragraph;
    }

    public final int getStartIndex() {
        return startIndex;
    }

    public final int getEndIndex() {
        return endIndex;
    }

    public final int getStartLineIndex() {
        return startLineIndex;
    }

    public final int getEndLineIndex() {
        return endLineIndex;
    }

    public final float getTop() {
        return top;
    }

    public final float getBottom() {
        return bottom;
    }

    public final int getLength() {
        return this.endIndex - this.startIndex;
    }

    public final int toLocalIndex(int index) {
        // Clamps before subtracting, so the result is always between 0 and getLength(). For
        // example, with startIndex 10 and endIndex 20, index 25 gives 10 and index 5 gives 0.
        return Ranges.coerceIn(index, this.startIndex, this.endIndex) - this.startIndex;
    }

    public final int toLocalLine(int lineIndex) {
        // Unlike toLocalIndex this does not clamp, so a line before the paragraph gives a negative
        // result.
        return lineIndex - this.startLineIndex;
    }

    public final float toLocalY(float y) {
        return y - this.top;
    }

    public final long toParagraphPosition(long position) {
        // Unpacks the position from a long, keeps x unchanged and shifts only y up by top, then
        // packs it again.
        return Offsets.of(PackedOffset.getX(position), PackedOffset.getY(position) - this.top);
    }

    public final int toAbsoluteIndex(int index) {
        return this.startIndex + index;
    }

    public final int toAbsoluteLine(int lineIndex) {
        return this.startLineIndex + lineIndex;
    }

    public final float toAbsoluteY(float y) {
        return y + this.top;
    }

    public final long toAbsoluteRange(long range) {
        // Adds startIndex to both ends of a local range and rebuilds it from its min and max, so a
        // reversed range comes back ordered. For example, local 5..2 with startIndex 10 gives
        // 12..15.
        return TextRanges.of(toAbsoluteIndex(TextIndex.getMin(range)), toAbsoluteIndex(TextIndex.getMax(range)));
    }

    public final Rect applyTopOffset(Rect offset) {
        Intrinsics.checkNotNullParameter(offset, "<this>");
        // Shifts the rectangle down by top and leaves x unchanged.
        return offset.translate(Offsets.of(0.0f, this.top));
    }

    public final Path applyTopOffsetInPlace(Path path) {
        Intrinsics.checkNotNullParameter(path, "<this>");
        // Translates the given path itself and returns that same object.
        path.translate(Offsets.of(0.0f, this.top));
        return path;
    }

    public String toString() {
        return "ParagraphInfo(paragraph=" + this.paragraph + ", startIndex=" + this.startIndex + ", endIndex=" + this.endIndex + ", startLineIndex=" + this.startLineIndex + ", endLineIndex=" + this.endLineIndex + ", top=" + this.top + ", bottom=" + this.bottom + ')';
    }

    public int hashCode() {
        return (((((((((((this.paragraph.hashCode() * 31) + Integer.hashCode(this.startIndex)) * 31) + Integer.hashCode(this.endIndex)) * 31) + Integer.hashCode(this.startLineIndex)) * 31) + Integer.hashCode(this.endLineIndex)) * 31) + Float.hashCode(this.top)) * 31) + Float.hashCode(this.bottom);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParagraphInfo)) {
            return false;
        }
        ParagraphInfo paragraphInfo = (ParagraphInfo) obj;
        return Intrinsics.areEqual(this.paragraph, paragraphInfo.paragraph) && this.startIndex == paragraphInfo.startIndex && this.endIndex == paragraphInfo.endIndex && this.startLineIndex == paragraphInfo.startLineIndex && this.endLineIndex == paragraphInfo.endLineIndex && Intrinsics.areEqual(this.top, paragraphInfo.top) && Intrinsics.areEqual(this.bottom, paragraphInfo.bottom);
    }
}
