/*
 * Stand-in for the device's OpenGL ES 1.x driver (GL10, GL11 and GL11Ext), which Robolectric lacks.
 * It draws nothing: it hands out fresh names from glGen*, remembers the bound texture, and keeps
 * the texture of each draw call of a frame so that a run can report what each frame drew.
 */
package SyvaRa.Host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GLStub implements InvocationHandler
{
	private int m_iNextName = 1;
	private int m_iBoundTexture = 0;
	/** Textures of this frame's draw calls, in order (0: none bound). */
	public final List<Integer> m_FrameDraws = new ArrayList<Integer>();

	public static GL11Ext Create(GLStub handler)
	{
		return (GL11Ext) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, handler);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		String name = method.getName();
		if (name.startsWith("glGen"))
		{
			int n = (Integer) args[0];
			for (int i = 0; i < n; i++)
			{
				if (args[1] instanceof IntBuffer)
					((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, m_iNextName++);
				else
					((int[]) args[1])[(Integer) args[2] + i] = m_iNextName++;
			}
		}
		else if (name.equals("glBindTexture"))
			m_iBoundTexture = (Integer) args[1];
		else if (name.equals("glDrawArrays") || name.equals("glDrawElements"))
			m_FrameDraws.add(m_iBoundTexture);
		else if (name.equals("glGetString"))
			return "stand-in";
		else if (name.equals("toString"))
			return "GLStub";
		else if (name.equals("hashCode"))
			return System.identityHashCode(proxy);
		else if (name.equals("equals"))
			return proxy == args[0];
		// Every other query gives false, 0 or null here whatever state was set, unlike a real
		// driver.
		Class<?> r = method.getReturnType();
		if (r == boolean.class)
			return false;
		if (r == int.class)
			return 0;
		if (r == float.class)
			return 0f;
		return null;
	}
}
