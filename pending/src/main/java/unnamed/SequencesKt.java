/*
 * Static helpers that build Kotlin Sequence objects from iterators, generator functions and
 * arrays, routing single-pass sources through constrainOnce.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.sequences.Sequence;

import java.util.Iterator;

public class SequencesKt extends SequencesKt___SequencesKt {
    public static final <T> Sequence<T> asSequence(Iterator<? extends T> it) {
        Intrinsics.checkNotNullParameter(it, "<this>");
        // The anonymous sequence hands back the same iterator on every call, so it is wrapped by
        // constrainOnce.
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) it;
            }
        });
    }

    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // A sequence that is already constrained is returned as is, avoiding a second wrapper.
        if (sequence instanceof ConstrainedSequence) {
            return (Sequence<T>) sequence;
        } else {
            return new ConstrainedSequence(sequence);
        }
    }

    public static final <T> Sequence<T> emptySequence() {
        return EmptySequence.INSTANCE;
    }

    public static final <T> Sequence<T> generateSequence(Function0<? extends T> seedFunction, ModelCallback<? super T, ? extends T> nextFunction) {
        Intrinsics.checkNotNullParameter(seedFunction, "seedFunction");
        Intrinsics.checkNotNullParameter(nextFunction, "nextFunction");
        return new GeneratorSequence<T>(seedFunction, nextFunction);
    }

    public static final <T> Sequence<T> sequenceOf(T... elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // Zero arguments give the shared empty sequence instead of wrapping an empty array.
        return (elements.length == 0) ? emptySequence() : ArrayUtils.asSequence(elements);
    }
}
