/*
 * Plain field holder for a name, vertex and triangle lists, cvertex, node and collision triangle
 * lists, and bounds, with no behavior.
 */
package SyvaRa.geometry;

import SyvaRa.math.vec3;

import java.util.Vector;

public class Surface
{
	String name;

	Vector<Vertex>	vertex;
	Vector<Triangle> triangles;

	Vector<vec3> cvertex;

	Vector<Node> nodes;
	Vector<Triangle> nodes_triangles;

	int num_collision_triangles;
	Vector<Triangle> collision_triangles;

	BoundBox	bound_box;
	BoundSphere bound_sphere;
}
