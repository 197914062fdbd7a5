/*
 * Checks that LEDataInputStream reads shorts, an int, a float and a signed byte in little-endian
 * order, takes no more bytes from the underlying stream than it has returned, and throws
 * EOFException when a read runs past the end.
 */
package SyvaRa.IO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import org.junit.Test;

public class LEDataInputStreamTest
{
	@Test
	public void readsLittleEndianWithoutReadAheadAndThrowsEofAtTheEnd() throws Exception
	{
		byte[] data = { 0x0a, 0x00, 0x39, 0x00, 0x54, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x80, 0x3f, (byte) 0xff };
		ByteArrayInputStream raw = new ByteArrayInputStream(data);
		LEDataInputStream in = new LEDataInputStream(raw);
		assertEquals(10, in.readShort());
		assertEquals(57, in.readShort());
		assertEquals(84, in.readInt());
		// 2 + 2 + 4 bytes have been read, so 5 of the 13 bytes are left in the raw stream.
		assertEquals(5, raw.available());
		assertEquals(1.0f, in.readFloat(), 0);
		// The byte 0xff reads back as -1.
		assertEquals(-1, in.readByte());
		try
		{
			in.readShort();
			// No bytes are left, so fail is reached only if readShort returns.
			fail("no EOFException");
		}
		catch (EOFException e)
		{
		}
	}
}
