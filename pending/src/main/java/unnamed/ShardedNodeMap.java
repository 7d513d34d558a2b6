/*
 * Builds the superclass from the given node plus a new array of eight io_2 instances, after
 * rejecting a null node.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ShardedNodeMap<K, V> extends nn<K, V, V> {

    public ShardedNodeMap(co<K, V> node) {
        super(node, createShards(node));
    }

    private static <K, V> do_[] createShards(co<K, V> node) {
        Intrinsics.checkNotNullParameter(node, "node");
        int size = 8;
        do_[] array = new do_[size];
        for (int i = 0; i < size; i++) {
            array[i] = new io_2<>();
        }
        return array;
    }
}
