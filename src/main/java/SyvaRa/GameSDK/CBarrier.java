package SyvaRa.GameSDK;

import SyvaRa.geometry.BoundBox;
import SyvaRa.geometry.structs.Edge;
import SyvaRa.geometry.structs.Triangle;
import SyvaRa.math.MathUtils;
import SyvaRa.math.vec3;
import SyvaRa.scene.CMagMeshObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Barrier built from a road mesh: keeps the unshared (boundary) edges of the road and, per
 * triangle, the indices of boundary edges lying near it. It is never drawn.
 */
public class CBarrier extends CMagMeshObject
{
	/**
	 * Klasa do porownania krawedzi (do posorotwywania wzgledem id trojkta)
	 * 
	 */
	public class SortByTriID implements Comparator<Edge> 
	{
	  @Override
	  public int compare(Edge arg0, Edge arg1) 
	  {
	     // Orders edges by owning triangle only, so edges of one triangle end up adjacent after
	     // sorting.
	     return (arg0.tri_id < arg1.tri_id)? -1: ((arg0.tri_id > arg1.tri_id)? 1 : 0);  
	  }
	}
	
	@Override
	public void OnActivate() 
	{
		EnableRendering(false);
	}
	
	/** lista krawedzi (wektor z obiektami Edge) */
	Vector<Edge> m_Edges;		
	
	/** lista krawedzi (wektor tablic z id krawedzi dla kazdego trojkata) */
	Vector<int[]> m_vEdgesForTriangles;		
	
	/**
	 * Zwraca liste id krawedzi dla trojkata o podanym id
	 */
	int[] GetEdgesForTriangle(int triID)									
	{
		return m_vEdgesForTriangles.get(triID);
	}
	
	/**
	 * Maps a corner 0,1,2 to the next corner 1,2,0, so cvs[j], cvs[next_3[j]] walk the three edges
	 * in winding order.
	 */
	final static int[] next_3  = {1,2,0};
	
	void CreateFromRoad(CRoad road)
	{
		int id1,id2,id3,j,k;
		Vector<Triangle> pTris = road.m_pMeshStatic.getTriangles(0);
		Vector<vec3> vertices = road.m_pMeshStatic.getCoordinateVertex(0);
		vec3 normal = new vec3();
		vec3 tmpVec1 = new vec3();
		vec3 tmpVec2 = new vec3();
		vec3 eNorm = new vec3();
		m_vEdgesForTriangles = new Vector<int[]>();
		Edge ed;

		int num_tris = road.m_pMeshStatic.getNumTriangles(0);

		Vector<Edge> allEdges = new Vector<Edge>();  // wsystkie krawedzie

		Vector<Edge> singleEdges = new Vector<Edge>();

		m_Edges = new Vector<Edge>();
		
		int[] cvs = new int[3];

		for (int i=0; i<num_tris; i++)   // dla wszystkich trojkatow
		{
			Triangle tri = pTris.get(i);
			cvs[0] = tri.cv0;
		 	cvs[1] = tri.cv1;
		 	cvs[2] = tri.cv2;
					 	
		 	// The face normal computed here is not stored or read later in this method.
		 	vertices.get(cvs[1]).Sub(vertices.get(cvs[0]), tmpVec1);
		 	vertices.get(cvs[2]).Sub(vertices.get(cvs[0]), tmpVec2);
		 	
		 	
		 	tmpVec1.Cross(tmpVec2, normal);
		 	normal.Normalize(normal);
		 	
		 						 	
			for(j=0; j<3; j++)
			{
			 	id1 = cvs[j];
			 	id2 = cvs[next_3[j]];
			 	id3 = cvs[next_3[next_3[j]]];	// id 3 to wierzcholek poza ta krawedzia w tym trojkacie
			 	
			 	ed = new Edge();
			 	
			 	// weryfikacja kolejnosci wierzcholkow na krawedzi, przydatna przy porownywaniu,
			 	// krawedz ma zawsze zaczynac sie od jego indeksu mniejszego
			 	if(id1 < id2)
			 	{
			 		ed.v_id1 = id1;
			 		ed.v_id2 = id2;
			 		ed.v_id3 = id3;	// do okreslenia kierunku (wewnatrz czy na zewnatrz)
			 	}
			 	else
			 	{
			 		ed.v_id1 = id2;
			 		ed.v_id2 = id1;
			 		ed.v_id3 = id3;
			 	}
			 	
			 	ed.tri_id = i;	// wskazanie na trojkat ktory zawiera ta krawedz
			 	
			 	// liczenie normalnej krawedzi (wektor prostopadly do niej w plaszczyznie poziomej)
			 	vertices.get(id1).Sub(vertices.get(id2), tmpVec1);
			 	// Crossing with world up (0,1,0) gives a horizontal vector perpendicular to the
			 	// edge; a vertical edge would give a zero vector here.
			 	tmpVec1.Cross(new vec3(0.0f,1.0f,0.0f), eNorm);
			 	eNorm.Normalize(eNorm);
			 	
			 	// sprawdzenie czy punkt id3 jest we wlasciwej polowie plaszczyzny wzgledem normalnej od normalnej krawedzi
		 		vertices.get(id1).Sub(vertices.get(id3), tmpVec2);
		 		// If the opposite vertex id3 lies on the side eNorm points to, the normal is
		 		// flipped so it always points away from its own triangle.
		 		if(eNorm.Dot(tmpVec2) > 0.0)
		 			eNorm.Neg(eNorm);

			 	// Cloned because eNorm is reused for every edge.
			 	ed.normal = eNorm.Clone();
			 	allEdges.add(ed);
			}
		}
		
		// Sorting with the Edge natural order puts equal edges next to each other, so shared edges
		// form runs.
		Collections.sort(allEdges);	// posortowanie krawedzi
		
		// iteracja po wszystkich krawedziach
		int i=0;
		// Any run of two or more equal edges is skipped entirely; only edges occurring once are
		// kept as boundary edges.
		while(i < allEdges.size() - 1)
		{
			if(allEdges.get(i).equals(allEdges.get(i+1)) == true)	// jesli krawedzie sa takie same 
			{
				// przejdz za ostatnia z powtorzonych krawedzi
				do
					i++;
				while(i < allEdges.size() - 1 && allEdges.get(i).equals(allEdges.get(i+1)) == true);
				i++;
			}
			else
			{
				m_Edges.add(allEdges.get(i).Clone());	// dodaj nowa krawedz do listy krawedzi
				singleEdges.add(allEdges.get(i));		// dodaj nowa krawedz do listy krawedzi (pelnej)
				i++;
			}
		}
		
		// jesli zostala ostatnia (nie ma para)
		if(allEdges.get(allEdges.size() - 1).equals(allEdges.get(allEdges.size() - 2)) == false)
		{
			m_Edges.add(allEdges.get(allEdges.size() - 1)); // dodaj nowa krawedz do listy krawedzi
			singleEdges.add(allEdges.get(allEdges.size() - 1));		// dodaj nowa krawedz do listy krawedzi (pelnej)
		}
		
		// After this, indices into m_Edges are what m_vEdgesForTriangles stores, so this order
		// must not change later.
		Collections.sort(m_Edges, new SortByTriID());	// posortowanie krawedzi ze wzgledu na id trojkata
		
		// ----------------------- optymalizacja przez tworzenie listy krawedzi blizej niz radius^2 dla kazdego trojkata ---------------------
						 
		boolean found1;
		vec3 closestPoint = new vec3();
		vec3 diff = new vec3();
		float dot;
		float radius =  150.0f;
		// Squared radius lets distances be compared without a square root: 150 gives 22500.
		float radiusSQ = radius*radius;
		int steps;
		float step;
		float interValue;


		m_vEdgesForTriangles.ensureCapacity(num_tris);
		
		vec3 middlePoint = new vec3();
		// Holds at most 1000 edge indices per triangle; more near edges than that throws an index
		// exception.
		int[] tmpTab = new int[1000];	// !! uwaga dlugosc tablicy do poprawy
		int tmpTabCnt=0;
		
		BoundBox bb = new BoundBox();
		bb.valid = true;
		
		float bbSize =  100.0f;
		
 		
		for (i=0; i < num_tris; i++)
		{
			
		
			tmpTabCnt=0;
			
			Triangle tri = pTris.get(i);	// trojkat
			
			// srodek trojkata
			vertices.get(tri.cv0).CloneTo(middlePoint);	// pobierz vertexy trojkata
			vertices.get(tri.cv1).Add(middlePoint, middlePoint);
			vertices.get(tri.cv2).Add(middlePoint, middlePoint);
			middlePoint.Mul(1.0f/3.0f, middlePoint);	// oblicz srodek trojkata
			
			// box
			bb.min.x = middlePoint.x - bbSize;
			bb.min.y = middlePoint.y - bbSize;
			bb.min.z = middlePoint.z - bbSize;
			bb.max.x = middlePoint.x + bbSize;
			bb.max.y = middlePoint.y + bbSize;
			bb.max.z = middlePoint.z + bbSize;
			
			road.m_pMeshStatic.getCollision(bb);
			road.m_pMeshStatic.getCollision(bb, 0);


			cvs[0] = tri.cv0;
		 	cvs[1] = tri.cv1;
		 	cvs[2] = tri.cv2;
			
			Vector<Triangle> collTris = road.m_pMeshStatic.getCollisionTriangles(0);
			
			// An edge qualifies only if its owning triangle is among the collision triangles found
			// in the box.
			for(j=0; j<m_Edges.size(); j++)	// dla wszystkich krawedzi (posortowanych)
			{
				found1 = false;
				
				// sprawdz czy trojkat o takim id jest kolizyjny
				for(k=0; k < collTris.size(); k++)
				{
					if(collTris.get(k).tri_id == m_Edges.get(j).tri_id)
						found1 = true;
				}
				
				if(found1 == true)
				{
					found1 = false;	// reset flagi
					
					// jesli trojkat o id takim samym jak id krawedzi jest w poblizu
				
					for(k=0; k<3; k++)	// dla krawedzi trojkata
					{
						 id1 = cvs[k];
					 	 id2 = cvs[next_3[k]];
					 		
					 	 vertices.get(id1).Sub(vertices.get(id2), diff);	// wyznacz rozmiar
					 	 // Samples the edge at least twice (both ends); every further 150 units
					 	 // adds one point. A 320-unit edge gives 2+2=4 steps, step 1/3.
					 	 steps = (int)(diff.Length()/radius) + 2;	// ilosc krokow
					 		
				 	 	 step = 1.0f / (float)(steps-1);
				 	 	
				 	 	 // dla kazdego kroku
				 	 	 for(int s=0; s < steps; s++)
				 	 	 {
				 	 	 	interValue = step*(float)s;	// wylicz interpolator
				 	 		vertices.get(id1).Mul(interValue, tmpVec1);
				 	 		vertices.get(id2).Mul(1.0f - interValue, tmpVec2);
				 	 		tmpVec1.Add(tmpVec2, middlePoint);	// wylicz punkt
				 			
							// wylicz punkt najblizszy (na krawedzi slupa) i wystarczajaco blizko
					 		MathUtils.ClosestPointToLineSegment(vertices.get(m_Edges.get(j).v_id1), vertices.get(m_Edges.get(j).v_id2), middlePoint, closestPoint);
	
							// wyznacz wektor
							middlePoint.Sub(closestPoint, diff);

							dot = diff.Dot(diff);
							// One sample within radius of the barrier edge is enough to list the
							// edge for this triangle.
							if(dot < radiusSQ)	// jesli kwadrat wektora < radius^2 
					 		{
					 			found1 = true;
					 		}
				 		 }
					}

					if(found1 == true)
					{
						tmpTab[tmpTabCnt++] = j;
					}
				}
			}
			
			int[] newTab = new int[tmpTabCnt];
			for(int t=0; t<tmpTabCnt; t++)
				newTab[t] = tmpTab[t];
			
			// Added in triangle order, so GetEdgesForTriangle(i) returns the list for triangle i.
			m_vEdgesForTriangles.add(newTab);
		}
		
	}
}
