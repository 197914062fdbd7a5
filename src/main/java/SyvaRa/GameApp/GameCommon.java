/*
 * Holds the shared constants for the game code. These are the update time step, the chunk type
 * IDs, the texture effect IDs, the light types, the quality levels and the light limit.
 * GetChunkType turns a chunk ID back into its constant name, for the IDs it lists.
 */
package SyvaRa.GameApp;

public class GameCommon 
{
	/**
	 * Fixed step for game updates. It is package-private, so only classes in this package can see
	 * it.
	 */
	static final float GAME_UPDATE_TIMESTEP = 0.015f;
	// ED chunks

	public static final int ED_CHUNK_MESH					= 0x0001;				// Mesh
	public static final int ED_CHUNK_LEVEL_MESH				= 0x0002;				// sectors 
	public static final int ED_CHUNK_SUN					= 0x0003;				// Sun
	public static final int ED_CHUNK_LENS_FLARE				= 0x0004;				// Lens flare
	public static final int ED_CHUNK_PATROLPOIN				= 0x0005;				// Patrol point
	public static final int ED_CHUNK_OBJ_PROP				= 0x0006;				// Object properties table
	public static final int ED_CHUNK_ED_CAMERA				= 0x0007;				// Editor camera
	public static final int ED_CHUNK_ED_SKY					= 0x0008;				// Editor sky
	public static final int ED_CHUNK_LEVEL_CLASS			= 0x0009;				// class with level variables
	public static final int ED_CHUNK_GAME_MESH				= 0x000A;				// Mesh
	public static final int ED_CHUNK_FOG					= 0x000B;				// Fog
	public static final int ED_CHUNK_BILLBOARD				= 0x000C;				// Billboard
	public static final int ED_CHUNK_MULTIPLE_CLASS			= 0x000D;				// multiple class (procedural)
	public static final int ED_CHUNK_NONE					= 0x000E;				// NONE

	public static final int ED_CHUNK_MESH_EXTENDED			= 0x000F;				// MESH with additional info
	/**
	 * IDs are not in declaration order. 0x35 is 53 and 0x39 is 57, above the later 0x2D.
	 */
	public static final int ED_CHUNK_MESH_EXTENDEDLAYERS	= 0x0035;				// MESH with additional info, editable visibility ranges for every lod
	public static final int ED_CHUNK_STATICMESH				= 0x0039;				// MESH with additional info and priority field

	public static final int ED_CHUNK_CLASS_PROTOTYPE		= 0x0021;				// Class prototype
	public static final int ED_CHUNK_MESH_PHYS_COLL			= 0x0022;
	public static final int ED_CHUNK_MESH_PHYS_COLL2		= 0x0023;
	public static final int ED_CHUNK_MESH_PATH_BMP			= 0x0024;
	public static final int ED_CHUNK_LIGHT					= 0x0026;				// Light
	public static final int ED_CHUNK_SUN_LIGHT				= 0x0027;				// Sun light
	public static final int ED_CHUNK_PATROL_POINT			= 0x0020;				// Patrol point data
	public static final int ED_CHUNK_PATROL_POINT_EXT		= 0x0025;				// Patrol point external name
	public static final int ED_CHUNK_LEVEL_STATISTICS		= 0x0029;				// level statistics
    
	public static final int ED_CHUNK_PORTAL_LINK			= 0x0028;
	public static final int ED_CHUNK_SPLINE_CAMERA			= 0x002A;  // SplineCamera extended data chunkID
	public static final int ED_CHUNK_MESH_PARENT			= 0x002C;
	public static final int ED_CHUNK_MESH_RENDER_OPTS		= 0x002B;
	public static final int ED_CHUNK_MESH_RENDER_OPTS1      = 0x0038;
	public static final int ED_CHUNK_SURFACEATTRIBUTES      = 0x0037;
	
	/**
	 * Its value is 0x2D, yet IDs from 0x2E up to 0x41 are also declared here.
	 */
	public static final int ED_CHUNK_MAX_ID					= 0x002D;

	public static final int ED_CHUNK_TRACK					= 0x002E;				// Track
	public static final int ED_CHUNK_TRACK_SEGMENT			= 0x002F;				// Track segment
	public static final int ED_CHUNK_TRACK_POINT			= 0x0030;				// Track point  
	public static final int ED_CHUNK_TEXTUREPROPERTIES		= 0x0033;				// Texture properties

	/**
	 * Uppercase X is the same hex literal, 0x34, which is 52.
	 */
	public static final int ED_CHUNK_SECTORIDLIST           = 0X0034;
	public static final int ED_CHUNK_GRASSLAYE				= 0x0031;

	public static final int ED_CHUNK_LINKLIGHT				= 0x0040;
	public static final int ED_CHUNK_GLOBALAMBIENT			= 0x0041;

	/////////////////////////
	// textures
	public static final int FX_PARLXSPEC	=0;
	public static final int FX_DIFFUSE		=1;
	public static final int FX_BUMP			=2;
	/**
	 * Shares the value 2 with FX_BUMP, so neither a switch nor a map keyed by value can tell them
	 * apart. The values 10 and 12 are not assigned.
	 */
	public static final int FX_RELISPEC		=2;
	public static final int FX_SPEC			=3;
	public static final int FX_BUMPSPEC		=4;	
	public static final int FX_ENV			=5;
	public static final int FX_ENVBUMP		=6;
	public static final int FX_ENVSPEC		=7;
	public static final int FX_ENVBUMPSPEC	=8;
	public static final int FX_PARLXMAP		=9;
	public static final int FX_RELIMAP		=11;
	public static final int FX_GLASS		=13;
	public static final int FX_WATER		=14;	

	// Light types
	public static final int LIGHT_DIRECTIONAL=0;
	public static final int LIGHT_POINT=1;
	public static final int LIGHT_SPOT=2;
	    
	// Quality defines
	public static final int QG_LOW=0;
	public static final int QG_HIGH=1;
	/**
	 * QG_MEDIUM is 2, which is above QG_HIGH's 1, so numeric order does not rank quality.
	 */
	public static final int QG_MEDIUM=2  ;

	public static final int MAX_LIGHTS =8;           // Maximum number of processed lights
	
	/**
	 * Returns the constant's name for the IDs listed in the switch and an empty string for every
	 * other value, never null. Example: 0x0022 gives "ED_CHUNK_MESH_PHYS_COLL", while 0x0027
	 * (SUN_LIGHT), 0x000E (NONE) and the track IDs give "". Names are new String objects on each
	 * call, so compare them with equals.
	 */
	public static String GetChunkType(int id)
	{
		String retVal;

		switch (id)
		{
		case ED_CHUNK_MESH:
			retVal = new String("ED_CHUNK_MESH");
			break;
		case ED_CHUNK_LEVEL_MESH:
			retVal = new String("ED_CHUNK_LEVEL_MESH");
			break;
		case ED_CHUNK_SUN:
			retVal = new String("ED_CHUNK_SUN");
			break;
		case ED_CHUNK_LENS_FLARE:
			retVal = new String("ED_CHUNK_LENS_FLARE");
			break;
		case ED_CHUNK_PATROLPOIN:
			retVal = new String("ED_CHUNK_PATROLPOIN");
			break;
		case ED_CHUNK_OBJ_PROP:
			retVal = new String("ED_CHUNK_OBJ_PROP");
			break;
		case ED_CHUNK_ED_CAMERA:
			retVal = new String("ED_CHUNK_ED_CAMERA");
			break;
		case ED_CHUNK_ED_SKY:
			retVal = new String("ED_CHUNK_ED_SKY");
			break;
		case ED_CHUNK_LEVEL_CLASS:
			retVal = new String("ED_CHUNK_LEVEL_CLASS");
			break;
		case ED_CHUNK_GAME_MESH:
			retVal = new String("ED_CHUNK_GAME_MESH");
			break;
		case ED_CHUNK_FOG:
			retVal = new String("ED_CHUNK_FOG");
			break;
		case ED_CHUNK_BILLBOARD:
			retVal = new String("ED_CHUNK_BILLBOARD");
			break;
		case ED_CHUNK_CLASS_PROTOTYPE:
			retVal = new String("ED_CHUNK_CLASS_PROTOTYPE");
			break;
		case ED_CHUNK_MESH_PATH_BMP:
			retVal = new String("ED_CHUNK_MESH_PATH_BMP");
			break;
		case ED_CHUNK_MESH_PHYS_COLL:
			retVal = new String("ED_CHUNK_MESH_PHYS_COLL");
			break;
		case ED_CHUNK_MESH_PHYS_COLL2:
			retVal = new String("ED_CHUNK_MESH_PHYS_COLL2");
			break;
		case ED_CHUNK_LIGHT:
			retVal = new String("ED_CHUNK_LIGHT");
			break;
		case ED_CHUNK_SECTORIDLIST:
			retVal = new String("ED_CHUNK_SECTORIDLIST");
			break;

		// MAX_ID has a name like any other chunk.
		case ED_CHUNK_MAX_ID:
			retVal = new String("ED_CHUNK_MAX_ID");
			break;

             
		case ED_CHUNK_SURFACEATTRIBUTES:
			retVal = new String("ED_CHUNK_SURFACEATTRIBUTES");
			break;

		case ED_CHUNK_MESH_RENDER_OPTS1:
			retVal = new String("ED_CHUNK_MESH_RENDER_OPTS1");
            break;

		case ED_CHUNK_STATICMESH:
			retVal = new String("ED_CHUNK_STATICMESH");
            break;
		case ED_CHUNK_LEVEL_STATISTICS:
			retVal = new String("ED_CHUNK_LEVEL_STATISTICS");
			break;
		case ED_CHUNK_LINKLIGHT:
			retVal = new String("ED_CHUNK_LINKLIGHT");
			break;
		default:
			{
			// Also reached for declared IDs such as ED_CHUNK_PORTAL_LINK and
			// ED_CHUNK_GLOBALAMBIENT.
			retVal = "";
			break;
			}
		} 
		return retVal;
	}
}
