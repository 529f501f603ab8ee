/*
 * Node implements EngineObject's abstract hooks as no-ops, except that its update runs the test's
 * Runnable and its dealloc notes the thread it runs on. The tests build small trees by adding to
 * children, check positions offset through the parent, and add and remove a child during an update
 * pass. The dealloc test installs a default uncaught-exception handler to catch failures on the
 * freeing thread, and restores the previous handler at the end.
 */
package ap.games.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.res.Resources;

import ap.games.engine.video.Renderer;

/**
 * The object tree: positions down from the root, children added and removed during a pass, and
 * resources freed on a thread of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineObjectTest
{
	/** An object whose update runs a step given by the test, and that notes its dealloc thread. */
	static class Node extends EngineObject
	{
		Runnable onUpdate = null;
		/**
		 * The field is volatile because the freeing thread writes it while the test thread polls
		 * it.
		 */
		volatile Thread deallocThread = null;

		Node() { super(null, true, false); }
		@Override protected void disposeInternals() { }
		@Override protected void mAllocResources(Resources res) { }
		@Override protected void mDeallocResources() { deallocThread = Thread.currentThread(); }
		@Override protected void renderObject(Renderer renderer) { }
		@Override protected void renderWireframe(Renderer renderer) { }
		@Override protected void processNextInstruction(long millisSinceLastTick) { if (onUpdate != null) onUpdate.run(); }
		@Override protected boolean recieveMessage(Message message) { return false; }
	}

	@Test
	public void positionsAddUpToTheRoot() throws Exception
	{
		Node root = new Node();
		Node child = new Node();
		// The root is at y 10, z 2 and the child at y 5, z 3, so the child's offset y is 5 + 10 =
		// 15 and its offset z is 3 + 2 = 5.
		root.position.set(0, 10, 2);
		child.position.set(0, 5, 3);
		root.children.add(child);
		assertEquals(5, child.position.calcOffsetPosZ(), 0);
		assertEquals(15, child.position.calcOffsetPosY(), 0);
		assertTrue(root.toString().contains("y: 10, z: 2.0"));
	}

	@Test
	public void anObjectAddedAndRemovedInOnePassIsNotAChild() throws Exception
	{
		final Node root = new Node();
		final Node child = new Node();
		final Node passing = new Node();
		root.children.add(child);
		// During root's update pass, the child's update adds and removes a third node in root's
		// children while those children are being walked.
		child.onUpdate = () ->
		{
			try
			{
				root.children.add(passing);
				root.children.remove(passing);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		};
		// A 16 ms tick drives one update pass from the root down.
		root.handleUpdate(16);
		// Only the original child remains, and the node added and removed in that pass is left
		// with no parent.
		assertEquals(1, root.children.size());
		assertNull(passing.parent);
	}

	@Test
	public void freeingOnItsOwnThreadEndsThatThreadCleanly() throws Exception
	{
		final List<Throwable> uncaught = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on threads without their own handler are collected here, so a failure
		// on the freeing thread shows up in the assert below.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		try
		{
			Node node = new Node();
			// allocResources is called with null Resources, which Node's mAllocResources never
			// uses.
			node.allocResources(null);
			node.deallocResourcesAsync();
			long until = System.currentTimeMillis() + 5000;
			// The test waits up to 5 seconds for the freeing thread to note itself, then joins it,
			// so that the status it checks is final.
			while (node.deallocThread == null && System.currentTimeMillis() < until)
				Thread.sleep(10);
			node.deallocThread.join(5000);
			assertFalse(node.deallocThread.isAlive());
			assertEquals(EngineObject.ENGINE_OBJECT_ALLOCATION_STATUS_DEALLOCATED, node.allocationStatus);
			assertTrue(uncaught.toString(), uncaught.isEmpty());
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
