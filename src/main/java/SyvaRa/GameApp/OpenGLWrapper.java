/*
 * Offers immediate-mode style GL calls. glBegin, glColor4f and glEnd have empty bodies, while
 * glVertex3f copies its coordinates into a reused three-float array and passes it to
 * OGLUtils.makeFloatBuffer.
 */
package SyvaRa.GameApp;

import SyvaRa.Core.OGLUtils;

public class OpenGLWrapper 
{
	int m_mode;
	float[] arr=new float[3];
	
	public void glBegin(int v)
	{
	}
	
	public void glVertex3f(float x,float y,float z)
	{
		arr[0]=x;
		arr[1]=y;
		arr[2]=z;
		OGLUtils.makeFloatBuffer(arr);
	}
	
	public void glColor4f(float f1,float f2,float f3,float f4)
	{
		
	}
	public void glEnd()
	{			
	}

	
}
