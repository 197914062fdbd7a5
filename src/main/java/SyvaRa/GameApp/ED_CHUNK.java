/*
 * Header fields of a chunk: data size, Next, base class ID and class ID.
 */
package SyvaRa.GameApp;

public class ED_CHUNK
{
	public  int		DataSize;
	public  int		Next;
	public  short	BaseClassID;
	public  short	ClassID;
};
