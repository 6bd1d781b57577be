/*
 * Checks RingBufferManager on an 8-byte buffer: writes, clearing from the front, a write that
 * wraps past the end, peeking reads that leave the data in place, and the overflow and index
 * bounds.
 */
package com.melvanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** The receive buffer that BaseConnect cuts frames from: peeks, clears and wraps around */
public class RingBufferManagerTest {

	@Test
	public void PeeksClearsAndWrapsAround() {
		RingBufferManager buffer = new RingBufferManager(8);
		buffer.WriteBuffer(new byte[] { 1, 2, 3, 4, 5, 6 });
		// Drops the first five bytes and leaves 6 at the front; the next six bytes, 7 to 12, then
		// wrap past the end for seven bytes in all.
		buffer.Clear(5);
		buffer.WriteBuffer(new byte[] { 9, 7, 8, 9, 10, 11, 12 }, 1, 6);
		assertEquals(7, buffer.getDataCount());
		assertEquals(6, buffer.Index(0));
		assertEquals(12, buffer.Index(6));
		byte[] read = new byte[8];
		buffer.ReadBuffer(read, 1, 7);
		assertArrayEquals(new byte[] { 0, 6, 7, 8, 9, 10, 11, 12 }, read);
		assertEquals("peek leaves the data", 7, buffer.getDataCount());
		// Seven of eight bytes are in use, so two more overflow.
		assertThrows(IndexOutOfBoundsException.class, () -> buffer.WriteBuffer(new byte[2]));
		assertThrows(IndexOutOfBoundsException.class, () -> buffer.Index(7));
		buffer.Clear();
		assertEquals(0, buffer.getDataCount());
	}
}
