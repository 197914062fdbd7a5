/*
 * Reads one track from the application's shared data stream and appends its samples to m_vePoints
 * as Point objects. Load takes a length-prefixed name, a segment count and a point count, then
 * blocks of positions with z negated, then one float per point. It then builds each Point from the
 * matching entry of every block.
 */
package SyvaRa.Track;

import SyvaRa.GameApp.GameApp;
import SyvaRa.math.vec3;

import android.util.Log;

import java.io.IOException;
import java.util.Vector;

public class CTrack
{
	int m_iSegments;
	public Vector <Point> m_vePoints;
	
	public CTrack()
	{
		m_vePoints=new Vector<Point>();
	}
	
	

	public void Load() throws IOException
	{
		int i, j;
		byte byLen;
		byte[] m_cObjestName=new byte[256];
		byLen=GameApp.GetApp().m_DataStream.readByte();
		GameApp.GetApp().m_DataStream.read(m_cObjestName, 0, byLen);
		String trackname = new String(m_cObjestName);
		
		int m_iSegments=GameApp.GetApp().m_DataStream.readInt();
		int iPointsCount=GameApp.GetApp().m_DataStream.readInt();
		// Positions arrive as 2*segments+1 blocks of iPointsCount each, in the order centres, left
		// layers, right layers; 2 segments and 10 points give 50 positions.
		int iAllPointsCount=(m_iSegments*2+1)*iPointsCount;
		
		Log.v("Load track", "name: "+trackname);
		Log.v("Load track", "m_iSegments: "+m_iSegments);
		Log.v("Load track", "iPointsCount: "+iPointsCount);
		
		
	    Vector<vec3> pvPositions=new Vector<vec3>();
		for (i = 0; i<iAllPointsCount; i++)
		{
			float x=GameApp.GetApp().m_DataStream.readFloat();
			float y=GameApp.GetApp().m_DataStream.readFloat();
			float z=GameApp.GetApp().m_DataStream.readFloat();
			vec3 pos = new vec3(x, y, -z);
			pvPositions.add(pos);
		}
		Vector<Float>pfData=new Vector<Float>(); 
		for (i = 0; i<iPointsCount; i++)
		{
			pfData.add(GameApp.GetApp().m_DataStream.readFloat());
		}
		for(i=0; i<iPointsCount; i++)
		{
			
			Point point=new Point();
			vec3 pos=pvPositions.get(i);
			pos.CloneTo(point.vPos);
			
			point.fData=pfData.get(i);
			for(j=0; j<m_iSegments; j++)
			{
				
				// With 10 points and 2 segments, point 3 takes left layer 1 from index 23 and
				// right layer 1 from index 43.
				pos=pvPositions.get((j+1)*iPointsCount+i);
				point.vePointsLeft.add(pos);
				pos=pvPositions.get((j+1+m_iSegments)*iPointsCount+i);
				point.vePointsRight.add(pos);
			}
			m_vePoints.add(point);
		}	
	}//Load ()
}
