/*
 * Orders pairs of start and end offsets by span length (second minus first), shortest first, so a
 * PriorityQueue that uses it keeps the shortest span at its head.
 */
package unnamed;

import java.util.Comparator;

/**
 * Used in [getMaxLineWidth] to sort line gaps according their width.
 */
public final class LineGapComparator<T> implements Comparator {
        public static final LineGapComparator<Object> INSTANCE = new LineGapComparator<>();

        public final int compareLineGaps(Pair<Integer, Integer> a, Pair<Integer, Integer> b) {
            // For example, (2,7) has length 5 and (0,3) has length 3, so comparing them gives 2
            // and (0,3) sorts first.
            return a.getSecond() - a.getFirst() - (b.getSecond() - b.getFirst());
        }

        @Override
        public int compare(Object o, Object o2) {
            Pair<Integer, Integer> pair1 = (Pair<Integer, Integer>) o;
            Pair<Integer, Integer> pair2 = (Pair<Integer, Integer>) o2;
            return this.compareLineGaps(pair1, pair2);
        }
}
