/*
 * Plain per-vehicle record that ties a CCar to its route, sector, lane, lap and distance values.
 * It has no behaviour of its own; fDist and foldDist start at 1.
 */
package SyvaRa.GameSDK;

import SyvaRa.math.vec3;

public class Vehicle 
{
		CCar pVehicle;
		vec3 vDir=new vec3(), vDestPoint=new vec3(), vStartPos=new vec3(), vStartDir=new vec3(); 
		boolean bHalfDist, bUpdateLamps;
		int iSectorId, iLane, iOverTakenSide; 
		float fDistTransverse; 
		int m_iCurrPatrol, m_iPatrolCount;
		float fSpeedValue; 
		float fFront, fBack; 
		float fMinX, fMaxX, fMinZ, fMaxZ; 
		
		sSector pCurSector, pLastSector;

		float fDist=1.0f, foldDist=1.0f; 

		int iLaps; 
		float fTotalDist; 
		
		float fTrackPos; 

		Vehicle()
		{
		}
}
