/*
 * Wraps a MapNode in an AbstractNode with eight child slots, each a separate new ChildImpl. The
 * slots are built in a static helper because they must exist before super runs.
 */
package unnamed;

public final class EightWayNode<K, V> extends AbstractNode<K, V, K>
{
	public EightWayNode(MapNode<K, V> node)
	{
		super(node, createChildren(node));
	}

	// Builds the eight child slots handed to the superclass
	private static <K, V> AbstractNode.Child<K, V>[] createChildren(MapNode<K, V> node)
	{
		Intrinsics.checkNotNullParameter(node, "node");
		AbstractNode.Child<K, V>[] children = (new AbstractNode.Child[8]);
		int i = 0;
		for (int length = children.length; i < length; ++i)
		{
			children[i] = new AbstractNode.ChildImpl<>();
		}

		return children;
	}
}
