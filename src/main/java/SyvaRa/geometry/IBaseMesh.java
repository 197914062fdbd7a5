/*
 * Contract for a mesh split into surfaces indexed by surfId, with bind, enable, per-surface
 * queries, bounds and render calls.
 */
package SyvaRa.geometry;

public interface IBaseMesh
{
	void bind();
	void unbind();
	int getNumSurfaces();
	int getNumTriangles(int surfId);
	float getBoneTransforms(int surfId);
	int getNumBoneTransforms(int surfId);
	boolean HasAlphaChannel(int surfId);
	BoundBox getBoundBox(int surfId);
	int  renderSurface(int surfId);
	int  renderSurface(int surfId, BoundSphere Bsphere,int BackfaceCulling);
	void  enable();
	void  disable();
	
	
}
