/*
 * An entry-set view backed by a map builder. Size, clear, contains, remove and iteration all read
 * or change the builder directly, so changes made through either side show on the other.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class PersistentEntrySet<K, V> extends BuilderEntriesBase {

    public final MapBuilderImpl<K, V> builder;

    public PersistentEntrySet(MapBuilderImpl<K, V> builder) {
        super();
        RuntimeChecks.checkParameterNotNull(builder,        "builder");
        this.builder = builder;
    }

    @Override
    public boolean add(Object o) {
        // Adding is not supported: addEntry throws UnsupportedOperationException before control
        // can come back here.
        addEntry((Map.Entry) o);
        throw null;
    }

    public boolean addEntry(Map.Entry<K, V> element) {
        RuntimeChecks.checkParameterNotNull(element,  "element");
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSize() {
                return builder.size();
    }

    @Override
    public void clear() {
        this.builder.clear();
    }

    @Override
    public boolean containsEntry(Map.Entry element) {
        RuntimeChecks.checkParameterNotNull(element,    "element");
              Object obj = this.builder.get(element.getKey());
        // A null from get can mean a missing key or a key mapped to null. containsKey tells the
        // two apart, so an entry (k, null) matches only when k is present in the builder.
        return obj != null ? RuntimeChecks.areEqual(obj, element.getValue()) : element.getValue() == null && this.builder.containsKey(element.getKey());
    }


    @Override
    public      boolean     removeEntry(Map.Entry element) {
        RuntimeChecks.checkParameterNotNull(element,     "element");
          return this.builder.remove(element.getKey(), element.getValue());
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return new MapBuilderEntryIterator<>(this.builder);
    }



}
