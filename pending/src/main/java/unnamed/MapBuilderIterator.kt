/*
 * Iterates a builder's entries and allows remove and put through the iterator itself. Each change
 * goes to the builder, and then the stored path is rebuilt from the builder's root so iteration
 * resumes at the key that was next. After that, expectedModCount is synced to builder.h() again,
 * so any other change to builder.h() makes next throw ConcurrentModificationException.
 */
package unnamed

import java.util.ConcurrentModificationException

internal open class MapBuilderIterator<K, V, T>(
    private val builder: on<K, V>,
    path: Array<do_<K, V, T>>
) : nn<K, V, T>(builder.j(), path),
    MutableIterator<T> {

    private var lastKey: K? = null
    private var canRemove = false

    private var expectedModCount = builder.h()

    private fun checkForComodification() {
        if (builder.h() != expectedModCount)
            throw ConcurrentModificationException()
    }

    private fun checkCanRemove() {
        if (!canRemove) throw IllegalStateException()
    }

    /**
     * Walks down from the root five hash bits per level, so level 2 uses shift 10. Past shift 30,
     * from level 7 on, the node's entries are stepped through until e()[level].a() equals key.
     */
    private fun rebuildPath(hash: Int, node: co<*, *>, key: K?, level: Int) {
        val shift = level * 5
        if (shift > 30) {
            // collision subtree
            e()[level].n(node.p(), node.p().size, 0)
            while (e()[level].a() != key) e()[level].j()
            h(level)
            return
        }

        val bitmap = node.m()
        val bitpos = 1 shl go.f(hash, shift)
        if (node.q(bitpos)) {
            e()[level].n(node.p(), bitmap * 2, node.n(bitpos))
            h(level)
        } else {
            val nextNodeIndex = node.O(bitpos)
            val nextNode = node.N(nextNodeIndex)
            e()[level].n(node.p(), bitmap * 2, nextNodeIndex)
            rebuildPath(hash, nextNode, key, level + 1)
        }
    }

    /**
     * Keys not already in the builder are ignored, so put never inserts a new entry.
     */
    fun put(key: K, value: V) {
        if (!builder.containsKey(key)) {
            return
        } else {
            if (hasNext()) {
                val currentKey = this.c()
                builder.put(key,value)
                rebuildPath(currentKey?.hashCode() ?: 0, builder.j(), currentKey, 0)
            } else {
                builder.put(key,value)
            }
            expectedModCount = builder.h()
            return
        }
    }

    override fun next(): T {
        checkForComodification()
        lastKey = this.c()
        canRemove = true
        return super.next()
    }

    override fun remove() {
        checkCanRemove()
        // When a next element exists, its key is captured before removal so the path can be
        // rebuilt to it. Clearing canRemove makes a second remove without a new next throw
        // IllegalStateException.
        if (hasNext()) {
            val key = this.c()
            builder.remove(lastKey)
            rebuildPath(key?.hashCode() ?: 0, builder.j(), key, 0)
        } else {
            builder.remove(lastKey)
        }
        lastKey = null
        canRemove = false
        expectedModCount = builder.h()
    }
}
