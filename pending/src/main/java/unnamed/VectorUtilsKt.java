/*
 * Helpers for animation vectors. copyVector gets a blank vector of the same kind through
 * createEmptyCopy and then fills it one index at a time from the original. copyInto overwrites an
 * existing target in place from a source.
 */
package unnamed;

public final class VectorUtilsKt {

    public static final FloatVector createFloatVector(float initialValue) {
        return new FloatVector(initialValue);
    }

    public static final <T extends AnimationVector> T copyVector(T $this$copyVector) {
        Intrinsics.checkNotNullParameter($this$copyVector, "<this>");
        AnimationVector newVector = createEmptyCopy($this$copyVector);
        // The size comes from the new vector, so the copy has as many components as newEmptyVector
        // gives it.
        int size = newVector.getSize();
        int i0 = 0;
        if (size > 0) {
            do {
                int i = i0 + 1;
                newVector.set(i0, $this$copyVector.get(i0));
                i0 = i;
            } while (i0 < size);
        }

        return (T) newVector;
    }

    public static final <T extends AnimationVector> void copyInto(T target, T source) {
        Intrinsics.checkNotNullParameter(target, "<this>");
        Intrinsics.checkNotNullParameter(source, "source");
        // The loop runs over the target's size, so the source must hold at least that many
        // components. A size of zero copies nothing.
        int size = target.getSize();
        if (size > 0) {
            int i = 0;
            do {
                int i0 = i;
                i = i + 1;
                target.set(i0, source.get(i0));
            } while (i < size);
        }
    }

    public static final <T extends AnimationVector> T createEmptyCopy(T $this$createEmptyCopy) {
        Intrinsics.checkNotNullParameter($this$createEmptyCopy, "<this>");
        return (T) $this$createEmptyCopy.newEmptyVector();
    }
}
