package com.ibm.storage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The pipe of the indication delivery and the ticket taker: order, empty and timed reads, and the
 * drain states 1, 2, 3 that both of them test.
 */
public class ObjectPipeTest {

	@Test
	public void drainLetsQueuedObjectsBeReadThenCloses() throws Exception {
		ObjectPipe pipe = new ObjectPipe(4);
		// An empty pipe answers both reads with null.
		assertNull(pipe.read(true));
		assertNull(pipe.read(50, false));
		pipe.write("a");
		pipe.write("b");
		// After drain, state 2 refuses writes but still serves queued objects. The last read moves
		// the pipe to 3, after which reads throw.
		pipe.drain();
		assertEquals(2, pipe.getState());
		try {
			pipe.write("c");
			fail("write after drain");
		} catch (ObjectPipeStateException e) {
		}
		assertEquals("a", pipe.read(false));
		assertEquals("b", pipe.read(1000, false));
		assertEquals(3, pipe.getState());
		try {
			pipe.read(true);
			fail("read of a drained pipe");
		} catch (ObjectPipeStateException e) {
		}
	}
}
