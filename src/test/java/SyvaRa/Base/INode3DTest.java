/*
 * Builds a three-level tree of a test node that only counts Render and Update calls, runs one
 * hierarchical render and one update from the root, and checks that each node is reached exactly
 * once and that the leaf has a bounding sphere.
 */
package SyvaRa.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class INode3DTest
{
	static class Node extends INode3D
	{
		int m_iRendered, m_iUpdated;

		@Override public void ComputeMyAABB() {}
		@Override public void Render() { m_iRendered++; }
		@Override public void Update() { m_iUpdated++; }
	}

	@Test
	public void renderAndUpdateReachEveryDescendantOnce()
	{
		Node root = new Node(), child = new Node(), grandchild = new Node();
		root.AddNewChild(child);
		child.AddNewChild(grandchild);
		// The argument is null; the counters only record that Render was reached.
		root.RenderHierarchical(null);
		root.UpdateHierarchical();
		for (Node n : new Node[] { root, child, grandchild })
		{
			assertEquals(1, n.m_iRendered);
			assertEquals(1, n.m_iUpdated);
		}
		assertTrue(grandchild.GetBoundingSphere() != null);
	}
}
