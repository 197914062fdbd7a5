/*
 * Holds one animation frame: texture name, display time, texture ids.
 */
package SyvaRa.scene;

public class BillboardFrame {
	String	texName;
	float		time	= 0;
	int			idTex	=	0;
	int			iResourceTexId	=	0;
	
	public BillboardFrame(){
	
	}
};
