/*
 * Orders promos by their validTo strings in natural string order, with a null validTo placed
 * first.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ValidToComparator<T> implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      return ComparisonsKt.compareValues(((Promo)first).getValidTo(), ((Promo)second).getValidTo());
   }
}
