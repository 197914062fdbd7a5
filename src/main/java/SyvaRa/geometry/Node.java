/*
 * Plain field holder: ints begin, end, left and right, and a BoundBox, with no behavior.
 */
package SyvaRa.geometry;

public class Node
{
	int	begin;
	int	end;

	int	left;
	int	right;

	BoundBox bound_box;
}
