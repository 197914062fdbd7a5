/*
 * Holds the common state of a physics collision shape: physical coefficients, a transform,
 * bounding volumes and a linked mesh object. The constructor sets the defaults: enabled, mask 0,
 * mass 1, friction and restitution 0.5. setTransform uses the identity flag to reset the matrix to
 * identity only on its first call, then writes the translation and calls the update_transform
 * hook.
 */
package SyvaRa.physics;

import SyvaRa.geometry.BoundBox;
import SyvaRa.geometry.BoundSphere;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;
import SyvaRa.scene.CMagMeshObject;

public class CShape 
{

	public enum ShapeType
	{
		SHAPE_SPHERE,
		SHAPE_CAPSULE,
		SHAPE_CYLINDER,
		SHAPE_BOX,
		SHAPE_CONVEX,
		SHAPE_MESH,

		NUM_SHAPES,
	}

	boolean enabled;

	int mask;
	
	char identity;
	
	mat4 transform;

	float mass, friction, restitution;

	char type;

	BoundBox bound_box;

	BoundSphere bound_sphere;

	CMagMeshObject m_pDynObj;

	String name;

	/**
	 * Scratch vectors are static, so every instance and subclass shares them; their contents are
	 * only meaningful within a single computation.
	 */
	protected static vec3 c0 = new vec3();
	protected static vec3 c1 = new vec3();
	protected static vec3 v0 = new vec3();
	protected static vec3 v1 = new vec3();
	protected static vec3 v2 = new vec3();
	protected static vec3 v3 = new vec3();
	protected static vec3 v4 = new vec3();
	protected static vec3 v5 = new vec3();

	protected static vec3 v6 = new vec3();
	protected static vec3 dir = new vec3();
	protected static vec3 center = new vec3();
	protected static vec3 tmpVec = new vec3();
	protected static vec3 tmpVec2 = new vec3();
	protected static vec3 point = new vec3();
	protected static vec3 normal = new vec3();
	protected static vec3 v10 = new vec3();

	protected static vec3 n = new vec3();

	protected static vec3 tmp = new vec3();

	CShape(){

		transform = new mat4();
		
		bound_box = new BoundBox();

		bound_sphere = new BoundSphere();

		setEnabled(true);

		identity = 0;
		
		setMask( 0 );
		setMass( 1 );
		setFriction( 0.5f );
		setRestitution( 0.5f );
	}

	void setType(char t ) { type = t; }
	
	void setEnabled( boolean enable ) { enabled = enable; }
	 
	void setMask( int m ) { mask = m; }
	
	void setMass( float m ) { mass = m; }
	 
	public void setFriction( float f ) { friction = f; }
	
	public void setRestitution( float r ) { restitution = r; }

	void setTransform( vec3 t )
	{
		if ( identity == 0 )
		{
			transform.Identity();
			identity = 1;
		}

		transform.SetTranslation( t );

		update_transform();
	}

	/**
	 * Does nothing here; setTransform calls it after every translation change, so subclasses can
	 * override it.
	 */
	void update_transform(){}

	public void setDynObj( CMagMeshObject  obj )
	{ 
		m_pDynObj = obj; 
	}

	 BoundBox getBoundBox() { return bound_box; }

}
