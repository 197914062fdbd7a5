package SyvaRa.IO;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Little-endian DataInput over an InputStream. It reads nothing ahead, so available() on the
 * wrapped stream stays exact, and it throws EOFException at the end of the stream.
 */
public final class LEDataInputStream implements DataInput
{
	private final DataInputStream m_In;

	public LEDataInputStream(InputStream is)
	{
		m_In = new DataInputStream(is);
	}

	// Fills all len bytes like readFully; callers ignore the count.
	public int read(byte[] b, int off, int len) throws IOException
	{
		m_In.readFully(b, off, len);
		// readFully throws EOFException on a short stream, so len is always the true count.
		return len;
	}

	public void close() throws IOException
	{
		m_In.close();
	}

	public void readFully(byte[] b) throws IOException
	{
		m_In.readFully(b);
	}

	public void readFully(byte[] b, int off, int len) throws IOException
	{
		m_In.readFully(b, off, len);
	}

	public int skipBytes(int n) throws IOException
	{
		// This may skip fewer than n bytes and returns the number actually skipped.
		return m_In.skipBytes(n);
	}

	public boolean readBoolean() throws IOException
	{
		return m_In.readBoolean();
	}

	public byte readByte() throws IOException
	{
		// A single byte has no byte order, so the byte reads pass straight through.
		return m_In.readByte();
	}

	public int readUnsignedByte() throws IOException
	{
		return m_In.readUnsignedByte();
	}

	public short readShort() throws IOException
	{
		// The bytes are read big-endian and then swapped: 01 02 gives 0x0201.
		return Short.reverseBytes(m_In.readShort());
	}

	public int readUnsignedShort() throws IOException
	{
		// The mask gives FF FF as 65535 rather than -1.
		return readShort() & 0xffff;
	}

	public char readChar() throws IOException
	{
		// One UTF-16 unit, taken little-endian like the shorts.
		return (char)readShort();
	}

	public int readInt() throws IOException
	{
		return Integer.reverseBytes(m_In.readInt());
	}

	public long readLong() throws IOException
	{
		return Long.reverseBytes(m_In.readLong());
	}

	public float readFloat() throws IOException
	{
		// The bit pattern is swapped before it is reinterpreted, so the float comes out
		// little-endian too.
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException
	{
		return Double.longBitsToDouble(readLong());
	}

	// Unused by the game; a lone '\r' may read one byte ahead, as in DataInputStream.
	@SuppressWarnings("deprecation")
	public String readLine() throws IOException
	{
		return m_In.readLine();
	}

	// Unused by the game; the length stays big-endian as DataInputStream reads it.
	public String readUTF() throws IOException
	{
		return m_In.readUTF();
	}
}
