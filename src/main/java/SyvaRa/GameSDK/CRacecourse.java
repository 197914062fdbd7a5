/*
 * Runs a looped race on a track: it builds sectors between consecutive track points, then on each
 * Update locates the player and each registered AI car in a sector, turns that into laps and
 * distance along the course, ranks the player, and steers and throttles the AI cars toward
 * upcoming sector ends. Create must run after the track is loaded and before Update, and
 * AddVehicle registers the AI cars. Update moves through a three-second wait and a three-second
 * countdown, then calls Start; after that CalculatePlayerLaps and the AI loop run on each call
 * until the player completes the set laps. RestartRace returns everything to the pre-countdown
 * state. Many vec2/vec3 fields are scratch buffers that several methods share and overwrite on
 * each call.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.AudioClip;
import SyvaRa.GameApp.Camera;
import SyvaRa.GameApp.GameApp;
import SyvaRa.IO.LEDataInputStream;
import SyvaRa.Track.CTrack;
import SyvaRa.geometry.BoundBox;
import SyvaRa.math.mat4;
import SyvaRa.math.quat;
import SyvaRa.math.vec2;
import SyvaRa.math.vec3;
import SyvaRa.scene.CMagMeshObject;

import android.util.Log;

import java.util.Vector;

public class CRacecourse {
	private static final String TAG = "CRacecourse";
	LEDataInputStream m_DataStream;
	/**
	 * Sector the player was found in on the previous call; FindSector uses it to skip sectors with
	 * a lower id, and it becomes null whenever no sector contains the player.
	 */
	sSector pLastPlayerSector;
	public Vector<sSector> m_veSectors;
	CTrack m_pTrack;
	AudioClip m_Sound_Start;
	Camera m_pTrakCamera;
	CMagMeshObject m_Box;
	/**
	 * The state ids are plain instance fields numbered 0 to 4 here, and m_pCurSectorID starts at
	 * -1 so the player's first counted sector must be id 0.
	 */
	CRacecourse(){
		m_DataStream=null;
		pLastPlayerSector=null;
		m_veSectors=new Vector<sSector>();
		m_veVehicles=new Vector<Vehicle>();
		m_pTrack=null;
		m_Sound_Start=null;
		m_pTrakCamera=null;
	  m_pCurSectorID=-1;
	  m_iState=0;
	  STATE_PreCountDown=0;
	  STATE_CountDown=1;
	  STATE_Raceing=2;
	  STATE_PreEndRace=3;
	  STATE_EndRace=4;
	  m_iMaxLaps=1;
	  m_fBestLapTime=10000000.0f;
	  Dir=new vec2();
	  Normal=new vec2();
	  D=new vec2();
	  Point=new vec2();
	  vSectorDirection=new vec3();
	  Vertices=new vec2[3];
	  vSectorCurDirection=new vec3();
	  vSectorNextDirection=new vec3();
	  Sectorcp=new vec3();
	  vDestDirection=new vec3();
	  vectmp33=new vec3();
	  cp=new vec3();
	  Ns1=new vec3();
	  d1=new vec3();
	  cmTarget=new vec3();
	  trackDir=new vec3();
	  up=new vec3(0,1,0);
	  back=new vec3();
	  camPos=new vec3();
	  restmp=new vec3();
	  restmp1=new vec3();
	  restmp2=new vec3();
	  restmp3=new vec3();
	  restmp4=new vec3();
	}
	/**
	 * Needs a track with at least two points. Returns early, leaving no sectors, when the track is
	 * missing or empty, and Update then does nothing.
	 */
	void Create()
	{
	  m_pTrack=GameApp.GetApp().GetTrack();

	  if(m_pTrack==null || m_pTrack.m_vePoints.size()==0)
	  		return;
	  for (int i=0;i<m_pTrack.m_vePoints.size();i++)
	  {
		sSector s=new sSector();
		// The last track point starts no sector; instead the previous sector's end points are
		// redirected to sector 0's begin points so the course closes into a loop. The sector added
		// in this pass has no points assigned here.
		if (i==m_pTrack.m_vePoints.size()-1)
		{
			m_veSectors.get(i-1).vCenterEnd=m_veSectors.get(0).vCenterBeg;
			m_veSectors.get(i-1).vLeft1End =m_veSectors.get(0).vLeft1Beg;
			m_veSectors.get(i-1).vLeft2End =m_veSectors.get(0).vLeft2Beg;
			m_veSectors.get(i-1).vLeft3End =m_veSectors.get(0).vLeft3Beg;
			m_veSectors.get(i-1).vRight1End=m_veSectors.get(0).vRight1Beg;
			m_veSectors.get(i-1).vRight2End=m_veSectors.get(0).vRight2Beg;
			m_veSectors.get(i-1).vRight3End=m_veSectors.get(0).vRight3Beg;
		}
		else
		{
		  int iBeg = i;
		  s.vCenterBeg=m_pTrack.m_vePoints.get(iBeg).vPos;
		  s.vLeft1Beg =m_pTrack.m_vePoints.get(iBeg).vePointsLeft.get(0);
		  s.vLeft2Beg =m_pTrack.m_vePoints.get(iBeg).vePointsLeft.get(1);
		  s.vLeft3Beg =m_pTrack.m_vePoints.get(iBeg).vePointsLeft.get(2);
		  s.vRight1Beg=m_pTrack.m_vePoints.get(iBeg).vePointsRight.get(0);
		  s.vRight2Beg=m_pTrack.m_vePoints.get(iBeg).vePointsRight.get(1);
		  s.vRight3Beg=m_pTrack.m_vePoints.get(iBeg).vePointsRight.get(2);
		  int iEnd = i+1;
		  s.vCenterEnd=m_pTrack.m_vePoints.get(iEnd).vPos;
		  s.vLeft1End =m_pTrack.m_vePoints.get(iEnd).vePointsLeft.get(0);
		  s.vLeft2End =m_pTrack.m_vePoints.get(iEnd).vePointsLeft.get(1);
		  s.vLeft3End =m_pTrack.m_vePoints.get(iEnd).vePointsLeft.get(2);
		  s.vRight1End=m_pTrack.m_vePoints.get(iEnd).vePointsRight.get(0);
		  s.vRight2End=m_pTrack.m_vePoints.get(iEnd).vePointsRight.get(1);
		  s.vRight3End=m_pTrack.m_vePoints.get(iEnd).vePointsRight.get(2);
		}
		vec3 tmp= new vec3();
		s.vCenterEnd.Sub(s.vCenterBeg, tmp);
		s.fLen=tmp.Length();
		s.fOneOverLen=1.0f/s.fLen;
		// fTotalLen accumulates, e.g. lengths 10, 20, 15 give totals 10, 30, 45, so the last
		// sector's total is used elsewhere as one lap's length.
		if (i!=0)
		  s.fTotalLen=m_veSectors.get(i-1).fTotalLen+s.fLen;
		else
		  s.fTotalLen=s.fLen;
		s.fPlayerTotalDist=0;
		s.id=i;
		m_veSectors.add(s);
	  }
	  
	  for(int k=0;k<m_veSectors.size();k++)
	  {
	  // The box spans only the outermost left and right edge points, at list index 2.
	  m_veSectors.get(k).bbox.init();
	  m_veSectors.get(k).bbox.expand(m_veSectors.get(k).vLeft3Beg); 
	  m_veSectors.get(k).bbox.expand(m_veSectors.get(k).vLeft3End); 
	  m_veSectors.get(k).bbox.expand(m_veSectors.get(k).vRight3Beg);
	  m_veSectors.get(k).bbox.expand(m_veSectors.get(k).vRight3End);
	  }
	 
	  m_Sound_Start=GameApp.GetApp().GetAudioManager().LoadSound("startsnd");
	}

   /**
    * Registers an AI car and returns its index in m_veVehicles. pObj must be a CCar or the cast
    * throws. Lane 3 and patrol index 1 are the same starting values RestartRace restores.
    */
   int AddVehicle(CMagMeshObject pObj)
	{
	  Vehicle pveh=new  Vehicle();
	  pveh.pVehicle= (CCar) pObj;
	  pveh.vStartPos=pObj.GetPosition();
	  pObj.GetDirection(pveh.vStartDir);
	  pveh.iLaps=0;
	  BoundBox b=pObj.GetStaticMesh().bound_box;
	  pveh.fMaxZ=b.max.z;
	  pveh.fMinZ=b.min.z;
	  pveh.fMaxX=b.max.x;
	  pveh.fMinX=b.min.x;
	  pveh.fTrackPos=0;
	  pveh.bHalfDist=false;
	  pveh.m_iCurrPatrol=1;
	  pveh.m_iPatrolCount=0;
	  pveh.pCurSector=null;
	  pveh.pLastSector=null;
	  pveh.bUpdateLamps=false;
	  pveh.iLane=3;
	  pveh.iSectorId=0;
	  m_veVehicles.add(pveh);
	  return m_veVehicles.size()-1;
	}

	
	// The point is inside when it lies on the inner side of every edge
	public boolean PointInsidePolygon(vec2 Point,vec2[] Vertices,int VertNum)
	{
		// Starting j at 2 pairs each vertex with the one before it (edges 2→0, 0→1, 1→2), so this
		// only works for triangles. Normal is Dir turned to (Dir.y, -Dir.x); a point is inside a
		// counter-clockwise triangle when D·Normal is negative for all three edges, and a point
		// lying exactly on an edge counts as outside. Overwrites the shared Dir, Normal and D
		// fields.
		int j=2;
	  for(int I=0;I<VertNum;I++)
	  {
		Vertices[I].Sub(Vertices[j],Dir);
		Normal.x=-Dir.y;
		Normal.y=Dir.x;
		Normal.Mul(-1.0f,Normal);
		Point.Sub(Vertices[j],D);
		if((D.Dot(Normal)>=0))	return false;
		j=I;
	  }
	  return true;
	}
	/**
	 * Wraps around: the highest id is followed by sector 0.
	 */
	sSector GetNextSector(sSector pCurSector)
	{
	  return (pCurSector.id+1>=m_veSectors.size()) ? m_veSectors.get(0) : m_veSectors.get(pCurSector.id+1);
	}
	/**
	 * Tests the position, projected to x/z, against each sector split into two triangles (left
	 * begin, left end, right end) and (right end, right begin, left begin), and returns the first
	 * hit in index order. With pLastSector set, hits with a lower id are skipped, so once a car
	 * passes the last sector the search returns null until callers handle the wrap. The Vertices
	 * array starts with null slots, hence the lazy allocation.
	 */
	public sSector FindSector(sSector pLastSector,vec3 pos)
	{
		if(Vertices[0]==null)
			Vertices[0]=new vec2();
		if(Vertices[1]==null)
			Vertices[1]=new vec2(); 
		if(Vertices[2]==null)
			Vertices[2]=new vec2(); 
		
	  for (int i=0;i<m_veSectors.size();i++)
	  {
		Point.x=pos.x;
		Point.y=pos.z;
		Vertices[0].x=m_veSectors.get(i).vLeft3Beg.x;
		Vertices[0].y=m_veSectors.get(i).vLeft3Beg.z;
		Vertices[1].x=m_veSectors.get(i).vLeft3End.x;
		Vertices[1].y=m_veSectors.get(i).vLeft3End.z;
		Vertices[2].x=m_veSectors.get(i).vRight3End.x;
		Vertices[2].y=m_veSectors.get(i).vRight3End.z;
		sSector pSector;
		if (PointInsidePolygon(Point,Vertices,3))
		{
		  pSector=m_veSectors.get(i);
		  if (pLastSector!=null)
		  	{		
			if(pSector.id>=pLastSector.id)
				return pSector;
			else
				continue;
		  	}
		  return pSector;
		}
		Vertices[0].x=m_veSectors.get(i).vRight3End.x;
		Vertices[0].y=m_veSectors.get(i).vRight3End.z;
		Vertices[1].x=m_veSectors.get(i).vRight3Beg.x;
		Vertices[1].y=m_veSectors.get(i).vRight3Beg.z;
		Vertices[2].x=m_veSectors.get(i).vLeft3Beg.x;
		Vertices[2].y=m_veSectors.get(i).vLeft3Beg.z;
		if (PointInsidePolygon(Point,Vertices,3))
		{
		  pSector=m_veSectors.get(i);
		  if (pLastSector!=null)
		  	{
			if(pSector.id>=pLastSector.id)
				return pSector;
			else
				continue;
		  	}
		  return pSector;
		}
	  }
	  return null;
	}
	vec3 Ns1,d1;

	/**
	 * Projects pos − begin onto the unit direction of lane iTor's edge and divides by the sector's
	 * centre length, giving the fraction travelled; e.g. a projection of 25 on a sector with fLen
	 * 100 gives 0.25. Overwrites Ns1 and d1.
	 */
	float CalcDist(sSector pSector,vec3 pos,int iTor)
	{
		vec3  vBeg=pSector.GetBeg(iTor);
		vec3  vEnd=pSector.GetEnd(iTor);

	  vEnd.Sub(vBeg,Ns1);
	  Ns1.Normalize(Ns1);
	  pos.Sub(vBeg,d1);
	  return (float) (d1.Dot1(Ns1)/pSector.fLen);
	}
	/**
	 * While true, race and lap timers advance by frame time and the player's position is
	 * recomputed.
	 */
	boolean m_bCallRaceTime;
	/**
	 * Starts at 10000000 so the first completed lap always becomes the best lap.
	 */
	float   m_fBestLapTime;
	float   m_fEndRaceTime;
	float   m_fCurRacerTime;
	float   m_fCurBestLapTime;
	int m_iPlayerSectorId = 0;

	boolean bPlayerUpdateLaps =false;
	int m_iPlayerLaps = 0;
	float m_fPlayerTrackPos = 0;

	/**
	 * Tracks the player's sector, laps, distance, wrong-way state and place, and ends the race
	 * after the last lap.
	 */
	public void CalculatePlayerLaps()
	{
	  sSector pCurSector;
	  if(m_bCallRaceTime)
	  {
		m_fCurRacerTime+=GameApp.GetApp().GetFrameTime();
		m_fCurBestLapTime+=GameApp.GetApp().GetFrameTime();
	  }
	  pCurSector=FindSector(pLastPlayerSector,GameApp.GetApp().GetHoverVehicle().GetPosition());
	  pLastPlayerSector=pCurSector;

	  if (pCurSector!=null)
	  {
		GameApp.GetApp().GetHoverVehicle().m_vLastSectorPos=pCurSector.GetBeg(3);
		m_iPlayerSectorId = pCurSector.id;
		fPlayerTotalDist=m_iPlayerLaps*m_veSectors.get(m_veSectors.size()-1).fTotalLen+m_fPlayerTrackPos;
		// Progress counts only in strict order: m_pCurSectorID advances only to the next id, and a
		// lap counts only when sector 0 is entered from id size-2. For example, with 10 sectors
		// the player must pass 0 through 8 and then reach 0 again; skipping a sector stalls the
		// count.
		if (pCurSector.id==m_pCurSectorID+1)
		{
		  m_pCurSectorID=pCurSector.id;
		}
		else
		if (pCurSector.id==0 && m_pCurSectorID==m_veSectors.size()-2)
		{
		  m_pCurSectorID=0;
		  m_iPlayerLaps++;
		  // The lap timer restarts every lap; the best lap keeps the fastest one.
		  if (m_fCurBestLapTime<m_fBestLapTime)
		  {
			m_fBestLapTime=m_fCurBestLapTime;
		  }
		  m_fCurBestLapTime=0;
		}

		vec3  vBeg=pCurSector.vCenterBeg;
		vec3 vEnd=pCurSector.vCenterEnd;
		vEnd.Sub(vBeg, Ns);
		
		Ns.Normalize(Ns);
		

		GameApp.GetApp().GetHoverVehicle().GetPosition().Sub(vBeg, d);
		
		float  fDist=d.Dot(Ns)/pCurSector.fLen;
		m_fPlayerSectorDis=fDist;
		// Start of the sector plus the travelled fraction of it, e.g. fTotalLen 30, fLen 20 and
		// fDist 0.25 give 30 − 0.75×20 = 15.
		m_fPlayerTrackPos=pCurSector.fTotalLen-(1.0f-fDist)*pCurSector.fLen;
		fPlayerTotalDist=m_iPlayerLaps*m_veSectors.get(m_veSectors.size()-1).fTotalLen+m_fPlayerTrackPos;
		pCurSector.fPlayerTotalDist=fPlayerTotalDist;


		GetNextSector(pCurSector);

		pCurSector.GetEnd(3).Sub(pCurSector.GetBeg(3), vSectorDirection);
		vSectorDirection.Normalize(vSectorDirection);

		// A negative dot means the car faces against lane 3's edge direction for this sector.
		float fd=vSectorDirection.Dot(GameApp.GetApp().GetHoverVehicle().GetDirection());
		if(fd<0) {
			GameApp.GetApp().GetHoverVehicle().OnWrongWay();
		}
		
	if(m_bCallRaceTime)	
	{
	    // The place is 1 plus every AI car that has finished or has covered more total distance
	    // than the player.
	    m_iPlayerPos = 1;
	    for(int i=0;i<m_veVehicles.size();i++)
	    {
		  if(m_veVehicles.get(i).pVehicle.m_bEndRace1)
		  	m_iPlayerPos++;
		  else
		  if(fPlayerTotalDist<m_veVehicles.get(i).fTotalDist)
			m_iPlayerPos++;
	    }
	  }
	  // Fires once the player's lap count equals m_iMaxLaps: it freezes the race time, stops the
	  // timers, pauses the game and shows the HUD's end-race screen.
	  if (GetPlayerLaps()+1==m_iMaxLaps+1)
	  {
		if (GameApp.GetApp().GetHoverVehicle()!=null)
		{
		  m_fEndRaceTime=m_fCurRacerTime;
		  m_bCallRaceTime=false;
		  GameApp.GetApp().GetHoverVehicle().Break();
		  GameApp.GetApp().GetHoverVehicle().GetHUD().EndRace(GetPlayerPos(),GetBestLapTime(),GetRaceTime());
		  GameApp.GetApp().SetGamePaused(true);
		}
		m_iState=STATE_PreEndRace;
		m_fRaceTimer=0;
	  }
	}
	}
	/**
	 * Scratch vectors reused for each vehicle in Update rather than allocated per frame.
	 */
	vec3 vSectorDirection=new vec3();

	vec3  vSectorCurDirection=new vec3();
	vec3  vSectorNextDirection=new vec3();
	vec3  Sectorcp=new vec3();
	vec3  vDestDirection=new vec3();
	vec3  vectmp33=new vec3();
	vec3  cp=new vec3();

	public void Update()
	{										
	  float  fDist;
	  float  fAng;
	  if (m_veSectors.size()>0)
	  {
		// The first phase waits three seconds, then moves to the countdown and plays the start
		// sound if sound is enabled.
		if(m_iState==STATE_PreCountDown)
		{
		  m_fRaceTimer+=GameApp.GetApp().GetFrameTime();  
		  if(m_fRaceTimer>3)
		  {
			m_iState=STATE_CountDown;
			m_fRaceTimer=0;
			if(GameApp.GetApp().GetSettings().GetSoundEnabled())
			    m_Sound_Start.play();
		  }
		}
		else
		if(m_iState==STATE_CountDown)
		{
		  // The HUD shows 3, 2, 1 for one second each, then 0 and Start switches to racing.
		  m_fRaceTimer+=GameApp.GetApp().GetFrameTime();
		  if(m_fRaceTimer<1.0)
			GameApp.GetApp().GetHoverVehicle().GetHUD().SetState(3);
		  else
		  if(m_fRaceTimer<2.0)
			GameApp.GetApp().GetHoverVehicle().GetHUD().SetState(2);
		  else
		  if(m_fRaceTimer<3.0)
		  {
			GameApp.GetApp().GetHoverVehicle().GetHUD().SetState(1);
		  }
		  else
		  {
			GameApp.GetApp().GetHoverVehicle().GetHUD().SetState(0);
			Start();
		  }
		}
		else
		if(m_bStart)
		{
		   CalculatePlayerLaps();

		  int vsize=m_veVehicles.size();
		  if (vsize>0)
		  {
		  for (int i=0;i<vsize;i++)
		  {
			Vehicle pV=m_veVehicles.get(i);
			// A car that has finished brakes each frame; once its speed is below 10 it is marked
			// fully stopped, its physics is paused and it is skipped from then on.
			if (pV.pVehicle.m_bEndRace2)
			  continue;
			if (pV.pVehicle.m_bEndRace1)
			{
			  if (pV.pVehicle.GetLinearVelocity().Length()<10)
			  {
				pV.pVehicle.m_bEndRace2=true;
				pV.pVehicle.SetPhysicsPaused(true);
			  }
			  pV.pVehicle.Break();
			}

			sSector pSector=FindSector(pV.pLastSector,pV.pVehicle.GetPosition());

			if (pSector!=null)
			  pV.pCurSector=pSector;
			// When no sector is found just after the last lap sector (id size-2), the car is moved
			// to sector 0 so FindSector's ordering restarts.
			if (pSector==null && pV.pCurSector!=null)
			{
			  int iLastSectorId = m_veSectors.get(m_veSectors.size()-2).id;
			  if (pV.pCurSector.id==iLastSectorId)
				pV.pCurSector=m_veSectors.get(0);
			}
			pV.pLastSector=pV.pCurSector;
			if (pV.pCurSector!=null)
			{
			  vec3 pos=pV.pVehicle.GetPosition();
			  int iTor;
			  // A lane change in progress (m_iNextLane not -1) takes priority over the current
			  // lane.
			  if (pV.pVehicle.m_iNextLane==-1)
				iTor=pV.pVehicle.m_iCurLane;
			  else
				iTor=pV.pVehicle.m_iNextLane;

			  pV.iLane=iTor;


			  fDist = CalcDist(pV.pCurSector,pos,iTor);
			  // A NaN fraction falls back to the previous frame's value.
			  if (Float.isNaN(fDist))
				fDist=pV.foldDist;

			  pV.foldDist=fDist;
			  pV.fDist=fDist;
			  pV.pVehicle.m_vLastSectorPos=pV.pCurSector.GetBeg(3);
			  pV.iSectorId=pV.pCurSector.id;
			  // A lap counts only after the car has been armed by passing sector 1, so starting in
			  // sector 0 does not count as a lap.
			  if (pV.pCurSector.id==0 && pV.bUpdateLamps)
			  {
				pV.iLaps++;
				pV.bUpdateLamps=false;
			  }
			  if (pV.pCurSector.id==1)
			  {
				pV.bUpdateLamps=true;
			  }
			  pV.fTrackPos=pV.pCurSector.fTotalLen-(1.0f-pV.fDist)*pV.pCurSector.fLen;
			  pV.fTotalDist=(float)pV.iLaps*m_veSectors.get(m_veSectors.size()-1).fTotalLen+pV.fTrackPos;

			  sSector pNextSector=GetNextSector(pV.pCurSector);
			  if (pNextSector==null)
         	 continue;

			  // Steering: aim at the end of the current sector, or of the next one when close to it
			  pV.pCurSector.GetEnd(pV.iLane).Sub(pV.pCurSector.GetBeg(pV.iLane), vSectorCurDirection);
			  vSectorCurDirection.Normalize(vSectorCurDirection);
			  pNextSector.GetEnd(pV.iLane).Sub(pNextSector.GetBeg(pV.iLane), vSectorNextDirection);
			  vSectorNextDirection.Normalize(vSectorNextDirection);
			  float dot=vSectorCurDirection.Dot(vSectorNextDirection);
			  float fSectorAng=(float)Math.acos(dot);

			  vSectorCurDirection.Cross(vSectorNextDirection, Sectorcp);




			  pV.pVehicle.GetPosition().Sub(pV.pCurSector.GetEnd(pV.iLane), vectmp33);
			  float fDist1=vectmp33.Length();
			  float angleFactor = 0.40f;

			  vec3 vVehicleDirection=pV.pVehicle.GetDirection();
			  float speed=pV.pVehicle.GetLinearVelocity().Length();

			  // The car aims at the current sector's lane end until within half its speed value,
			  // then at the next sector's end; e.g. at speed 400 it switches within 200 units.
			  if (fDist1>speed*0.5)
			  {
				pV.pCurSector.GetEnd(pV.iLane).Sub(pV.pVehicle.GetPosition(), vDestDirection);
				vDestDirection.Normalize(vDestDirection);
			  }
			  else
			  {
				pNextSector.GetEnd(pV.iLane).Sub(pV.pVehicle.GetPosition(), vDestDirection);
				vDestDirection.Normalize(vDestDirection);
			  }

			  float fdot=vVehicleDirection.Dot(vDestDirection);
 			  if (Float.isNaN(fdot))
				fdot=1.0f;
			  
			  // NaN from a dot product slightly outside [-1, 1] is mapped to no turn. The angle is
			  // capped at 0.4π, and its sign comes from the cross product's y, positive turning
			  // one way and negative the other.
			  fAng=(float)Math.acos(fdot);
			  if (Float.isNaN(fAng))
				fAng=0.0f;
			  
			  fAng = (float)Math.min(fAng,Math.PI*angleFactor);

			  vVehicleDirection.Cross(vDestDirection, cp);
			  if (cp.y>0)
				;
			  else
				fAng*=-1.0f;
			  if (Sectorcp.y>0)
				;
			  else
				fSectorAng*=-1.0f;
			  float fThrustAng;

			  // At a corner sharper than about π/20, when the car is within 0.3×speed of the
			  // sector end and the corner angle exceeds the aim angle, it steers by the corner
			  // angle instead.
			  if (Math.abs(fSectorAng)>0.1570796350201586 &&
				  fDist1<speed*0.3 &&
				  Math.abs(fSectorAng)>Math.abs(fAng))
				  fThrustAng=fSectorAng;
				else
				  fThrustAng=fAng;


			  if (!pV.pVehicle.m_bEndRace1)
			  {
				// On a turn over about π/10 above speed 600 the thrust reverses in proportion,
				// e.g. speed 800 gives −0.2; otherwise the car's own speed factor is used.
				if(Math.abs(fThrustAng)>0.3141592700403172 && speed>600)
				{
				  float slowdown=(1000.0f-speed)/1000.0f;
				  pV.pVehicle.SetThrustFactor(-1.0f*slowdown);
				}
				else
				  pV.pVehicle.SetThrustFactor(pV.pVehicle.m_fSpeedFactor);

			  }

			  // Scales so that the capped aim angle 0.4π maps to ±1.
			  float ta=(float)(fThrustAng/(Math.PI*angleFactor));
			  pV.pVehicle.SetAngulatThrustFactor(ta);

		  
			  // Marks the car finished once it completes the level's lap count, logging only on
			  // the first frame.
			  if (pV.iLaps>=m_iMaxLaps)
			  {
				if (!pV.pVehicle.m_bEndRace1)
				{
					Log.i(TAG, " zakonczyl wyscig: "+pV.pVehicle.GetObjectName());
				}
				pV.pVehicle.m_bEndRace1=true;
			  }
			}
		  }
		  }
		}
	  }
	}




	/**
	 * Moves from countdown to racing: it resets the player's counters and timers, reads the lap
	 * count from the active level, unpauses all vehicles and builds the track camera. It does not
	 * reset the player's sector tracking; RestartRace does that.
	 */
	void Start()
	{	  
	  bPlayerUpdateLaps=false;
	  m_iPlayerLaps = 0;
	  m_iPlayerPos = 0;
	  m_fRaceTimer=0;

	  m_iMaxLaps = GameApp.GetApp().GetActivateLevel().m_iMaxLaps;
  
	  m_bStart=true;
	  m_bCallRaceTime=true;

	  m_fBestLapTime=10000000.0f;
	  m_fEndRaceTime=0;
	  m_fCurRacerTime=0;
	  m_fCurBestLapTime=0;
	  if (GameApp.GetApp().GetHoverVehicle()!=null)
	  {
		GameApp.GetApp().GetHoverVehicle().SetPhysicsPaused(false);
		GameApp.GetApp().GetHoverVehicle().SetStataNormal();
	  }
	  for (int i=0;i<m_veVehicles.size();i++)
	  {
		m_veVehicles.get(i).pVehicle.SetPhysicsPaused(false);
		m_veVehicles.get(i).pVehicle.SetStataNormal();
	  }
	  GameApp.GetApp().SetGamePaused(false);

	  CalculateTrackCamera();

	  m_iState=STATE_Raceing;
	}
	
	int GetPlayerLaps()
	{
	  return m_iPlayerLaps;
	}
	int GetPlayerPos()
	{
	  return m_iPlayerPos;
	}
	float GetBestLapTime()
	{
	  return m_fBestLapTime;
	}
	/**
	 * Stays 0 until the player's race ends.
	 */
	float GetRaceTime()
	{
	  return m_fEndRaceTime;
	}

	float GetCurRaceTime()
	{
		return m_fCurRacerTime;
	}
	
	/**
	 * Last sector id the player reached in order; -1 before sector 0 is entered.
	 */
	int m_pCurSectorID;
	int m_iState;		
	int STATE_PreCountDown ;
	int STATE_CountDown ;
	int STATE_Raceing ;	
	int STATE_PreEndRace;
	int STATE_EndRace ;
	   
	
	/**
	 * Scratch for PointInsidePolygon and FindSector.
	 */
	vec2 Dir;
	vec2 Normal;
	vec2 D ;
	vec2 Point ;
	vec2 [] Vertices;


	float fPlayerTotalDist = 0;
	int m_iPlayerPos;
	float m_fPlayerSectorDis;
	int m_iMaxLaps;
	vec3  Ns=new vec3();
	vec3  d=new vec3();


	/**
	 * AI cars, in the order AddVehicle registered them.
	 */
	Vector<Vehicle> m_veVehicles;
	/**
	 * Seconds elapsed in the current countdown phase.
	 */
	float m_fRaceTimer;
	boolean  m_bStart;

	  vec3 cmTarget;
	  vec3 trackDir;
	  vec3 up;
	  vec3 back;
	  vec3 camPos;

		vec3 restmp;
		vec3 restmp1;
		vec3 restmp2;
		vec3 restmp3;
		vec3 restmp4;

	/**
	 * Needs at least two sectors. The camera targets the start of sector 0, and its position is
	 * 0×back + 50×up + 500×trackDir; e.g. trackDir (1,0,0) gives (500,50,0).
	 */
	void CalculateTrackCamera()
	{

	  m_pTrakCamera=new Camera();
		cmTarget=m_veSectors.get(0).vCenterBeg;

		m_veSectors.get(1).vCenterBeg.Sub(m_veSectors.get(0).vCenterBeg, trackDir);
		trackDir.Normalize(trackDir);

		up.x=0;
		up.y=1;
		up.z=0;

		trackDir.Cross(up, back);
		back.Normalize(back);


		
		float camXDist = 0;
		float camYDist = 50;
		float camZDist = 500;

		back.Mul(camXDist, restmp);
		up.Mul(camYDist, restmp1);
		trackDir.Mul(camZDist, restmp2);
	
		restmp.Add(restmp1, restmp3);		
		restmp3.Add(restmp2, restmp4);

		m_pTrakCamera.SetPositionAndTarget(restmp4, cmTarget);
	  
	}


	/**
	 * Returns to the pre-countdown state and pauses the game, putting the player and every AI car
	 * back at its begin matrix with forces, velocities and per-vehicle tracking cleared. The
	 * sector fields are cleared so FindSector searches all sectors again.
	 */
	public void RestartRace(){
		m_iState = STATE_PreCountDown;
		bPlayerUpdateLaps =false;
		pLastPlayerSector=null;
		m_pCurSectorID=-1;
		m_iPlayerLaps = 0;
		m_iPlayerPos = 0;
		m_fRaceTimer=0;

		m_iMaxLaps = GameApp.GetApp().GetActivateLevel().m_iMaxLaps;

		m_bStart=false;
		m_bCallRaceTime=true;

		m_fBestLapTime=10000000.0f;
		m_fEndRaceTime=0;
		m_fCurRacerTime=0;
		m_fCurBestLapTime=0;
		GameApp.GetApp().SetGamePaused(true);
		if (GameApp.GetApp().GetHoverVehicle()!=null)
		{
			GameApp.GetApp().GetHoverVehicle().SetPhysicsPaused(true);
			GameApp.GetApp().GetHoverVehicle().SetTransform(GameApp.GetApp().GetHoverVehicle().m_BegMatrix);
			GameApp.GetApp().GetHoverVehicle().vForce.x=0;
			GameApp.GetApp().GetHoverVehicle().vForce.y=0;
			GameApp.GetApp().GetHoverVehicle().vForce.z=0;


			GameApp.GetApp().GetHoverVehicle().SetThrustFactor(0);
			GameApp.GetApp().GetHoverVehicle().EndRace();
		}

		for (int i=0;i<m_veVehicles.size();i++)
		{
			m_veVehicles.get(i).pVehicle.m_bEndRace1=false;
			m_veVehicles.get(i).pVehicle.m_bEndRace2=false;
			m_veVehicles.get(i).pVehicle.SetPhysicsPaused(true);
			m_veVehicles.get(i).pVehicle.SetTransform(m_veVehicles.get(i).pVehicle.m_BegMatrix);
			m_veVehicles.get(i).pVehicle.vForce.x=0;
			m_veVehicles.get(i).pVehicle.vForce.y=0;
			m_veVehicles.get(i).pVehicle.vForce.z=0;

			m_veVehicles.get(i).pVehicle.SetThrustFactor(0);
			m_veVehicles.get(i).pVehicle.m_vLinearVelocity.x=0;
			m_veVehicles.get(i).pVehicle.m_vLinearVelocity.y=0;
			m_veVehicles.get(i).pVehicle.m_vLinearVelocity.z=0;
			m_veVehicles.get(i).pCurSector=null;
			m_veVehicles.get(i).pLastSector=null;
			m_veVehicles.get(i).fDist=0;
			m_veVehicles.get(i).foldDist=0;
			m_veVehicles.get(i).iLaps=0;
			m_veVehicles.get(i).bUpdateLamps=false;
			m_veVehicles.get(i).iLane=3;
			m_veVehicles.get(i).iSectorId=0;
			m_veVehicles.get(i).m_iCurrPatrol=1;
			m_veVehicles.get(i).m_iPatrolCount=0;
			m_veVehicles.get(i).fTrackPos=0;

			m_veVehicles.get(i).pVehicle.m_vAngularMomentum.x=0;     
			m_veVehicles.get(i).pVehicle.m_vAngularMomentum.y=0;       
			m_veVehicles.get(i).pVehicle.m_vAngularMomentum.z=0;         
			// The identity is then overwritten by the transpose of the matrix built from the car's
			// current rotation quaternion.
			m_veVehicles.get(i).pVehicle.m_matRotation.Identity();
			m_veVehicles.get(i).pVehicle.vForce.x=0;        
			m_veVehicles.get(i).pVehicle.vForce.y=0;         
			m_veVehicles.get(i).pVehicle.vForce.z=0;         
			m_veVehicles.get(i).pVehicle.vTorque.x=0;       
			m_veVehicles.get(i).pVehicle.vTorque.y=0;         
			m_veVehicles.get(i).pVehicle.vTorque.z=0;         
			m_veVehicles.get(i).pVehicle.vLinearThrust.x=0;    
			m_veVehicles.get(i).pVehicle.vLinearThrust.y=0;
			m_veVehicles.get(i).pVehicle.vLinearThrust.z=0;    
			m_veVehicles.get(i).pVehicle.vAngularThrust.x=0;  
			m_veVehicles.get(i).pVehicle.vAngularThrust.y=0;    
			m_veVehicles.get(i).pVehicle.vAngularThrust.z=0;   
			quat q= m_veVehicles.get(i).pVehicle.GetRotation();
			mat4 ma=new mat4();
			ma.SetRotation(q);
			ma.GetTranspose(m_veVehicles.get(i).pVehicle.m_matRotation);
		}

	}

	public int GetPlayerSectorId() {
		return m_iPlayerSectorId;
	}
}
