/*
 * Exposes the lines of a BufferedReader as a Kotlin Sequence. All iterators read from the same
 * shared reader, so lines taken by one are not seen by another. Each iterator keeps one line of
 * lookahead: hasNext fills it and next hands it out and clears it.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;
import java.io.BufferedReader;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineSequence implements Sequence<String> {
    public final BufferedReader reader;

    public LineSequence(BufferedReader reader) {
        Intrinsics.checkNotNullParameter(reader, "reader");
        this.reader = reader;
    }

    @Override
    public Iterator<String> iterator() {
        return new LineIterator();
    }

    private final class LineIterator implements Iterator<String>, KMappedMarker {
        public String line;
        /**
         * Set once readLine returns null, so later hasNext calls answer false without reading
         * again.
         */
        public boolean done;

        public LineIterator() {
        }

        @Override
        public boolean hasNext() {
            try {
                // Reads one line ahead; once the reader is exhausted it is not read again.
                if (this.line == null && !this.done && (this.line = LineSequence.this.reader.readLine()) == null) {
                    this.done = true;
                }
                return this.line != null;
            } catch (Throwable thrown) {
                // A checked reader exception such as IOException escapes hasNext without being
                // wrapped.
                throw rethrow(thrown);
            }
        }

        @Override
        public String next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            String lineString = this.line;
            // Clearing the lookahead makes the next hasNext read a fresh line.
            this.line = null;
            Intrinsics.checkNotNull(lineString);
            return lineString;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        // Rethrows the reader's checked exception unchanged.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
