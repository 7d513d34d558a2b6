/*
 * Returns empty persistent map, list and set instances from each implementation's empty factory,
 * typed as the persistent interfaces.
 */
package unnamed;

public final class CacheFactories {
    public static final <K, V> PersistentMapType<K, V> newMap() {
        return OrderedMapImpl.Companion.emptyOf();
    }

    public static final <E> PersistentListType<E> newList() {
        return VectorImpl.empty();
    }

    public static final <E> PersistentSetType<E> newSet() {
        return OrderedSetImpl.Companion.emptyOf();
    }

}
