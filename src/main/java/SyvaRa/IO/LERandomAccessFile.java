package SyvaRa.IO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * Config file writer; writeBytes and close are inherited.
 */
public class LERandomAccessFile extends RandomAccessFile
{
	/**
	 * The mode is passed unchanged to RandomAccessFile; the constructor throws if the file cannot
	 * be opened.
	 */
	public LERandomAccessFile(File file, String mode) throws FileNotFoundException
	{
		super(file, mode);
	}
}
