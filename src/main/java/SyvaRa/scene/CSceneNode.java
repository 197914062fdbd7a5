/*
 * Base scene-graph node: each node keeps a parent link and an ordered list of children. The passes
 * FrameStart, Update(float), Render(float) and FrameEnd each walk the tree depth-first. Each calls
 * the node's own hook first, then visits the children in attach order. Subclasses act by
 * overriding the empty On* hooks, and override IsActive to drop a whole subtree from those four
 * passes. The NODE_* codes tag a node kind stored through SetType.
 */
package SyvaRa.scene;

import SyvaRa.Base.INode3D;
import SyvaRa.geometry.BoundBox;

import android.view.KeyEvent;

import java.util.Vector;

public class CSceneNode extends INode3D
{
	public static final int NODE_WORLD         = 0;
	public static final int NODE_LIGHT         = 1;
	public static final int NODE_MESH_DUMMY    = 2;
	public static final int NODE_MESH_STATIC   = 3;
	public static final int NODE_MESH_MORPH    = 4;
	public static final int NODE_MESH_SKINNED  = 5;
	public static final int NODE_TERRAIN       = 6;
	public static final int NODE_PARTICLES     = 7;
	public static final int NODE_BILLBOARD     = 8;
	public static final int NODE_VOLUME_BOX    = 9;
	public static final int NODE_VOLUME_SPHERE = 10;
	public static final int NODE_VOLUME_OMNI   = 11;
	public static final int NODE_VOLUME_PROJ   = 12;
	public static final int NODE_GUI           = 13;
	public static final int NODE_GUI_MESH      = 14;
	public static final int NODE_WATER         = 15;
	public static final int NODE_WATER_MESH    = 16;
	public static final int NODE_SKY         = 17;
	
	int m_iObjectID;
	/**
	 * Stored by EnableRendering(boolean) and read by EnableRendering(); the passes in this class
	 * do not look at it.
	 */
	public boolean m_bEnableRendering = true;
	  private int                    m_iType;
	  private CSceneNode            m_pParent;
	  String                         m_cObjestName;
	  String                         m_cClassName;
	  /**
	   * Children in attach order; the traversal loops re-read size() on every step, so a child
	   * appended during a pass is still visited in that same pass.
	   */
	  Vector<CSceneNode> m_children = new Vector<CSceneNode>();
	  public BoundBox                        m_BndBoxLocal = new BoundBox();

	CSceneNode()
	{
		super();
		
	}

	public void FrameStart(float fElapsedTime)
	{
		if ( IsActive())
		{
			OnFrameStart(fElapsedTime);

			for ( int i = 0; i < m_children.size(); i++)
				m_children.get(i).FrameStart(fElapsedTime);
		}
	}

	public void FrameEnd()
	{
		if ( IsActive())
		{
			OnFrameEnd();

			for ( int i = 0; i < m_children.size(); i++)
				m_children.get(i).FrameEnd();
		}
	}

	public boolean ShouldRender()
	{
		return true;
	}
	public void Render(float fElapsedTime)
	{
		if ( IsActive())
		{
			OnRender(fElapsedTime);
			
			for ( int i = 0; i < m_children.size(); i++)
				m_children.get(i).Render(fElapsedTime);
		}
	}

	public void AttachChild(CSceneNode pNode)
	{
		// Does nothing for null or for a node already attached here; otherwise pNode is first
		// removed from its previous parent's list, so moving a node never leaves it listed under
		// two parents.
		if ( pNode != null && pNode.GetParent() != this)
		{
			if ( pNode.GetParent() != null)
				pNode.GetParent().m_children.remove(pNode);

			pNode.SetParent(this);
			m_children.add(pNode);
		}
	}
	/**
	 * Only rewrites the back-link; children lists change solely through AttachChild, so calling
	 * this directly leaves every list as it was.
	 */
	public void SetParent(CSceneNode pParent)
	{
		if ( pParent != m_pParent )
			m_pParent = pParent;
	}
	public CSceneNode GetParent()
	{
		return m_pParent;
	}
	void SetType(int eType)
	{
		m_iType = eType;
	}
	int GetType()
	{
		return m_iType;
	}
	public String GetObjectName()
	{
		return m_cObjestName;
	}
	public void SetObjectName(String pcObjectName)
	{
		m_cObjestName = pcObjectName;
	}
	public void SetObjectID(int iObjectID)
	{
		m_iObjectID = iObjectID;
	}
	public int GetObjectID()
	{
		return m_iObjectID;
	}
	public void SetClassName(String pcClassName)
	{
		m_cClassName = pcClassName;
	}
	String GetClassName()
	{
		return m_cClassName;
	}

	public void EnableRendering(boolean bEnable)
	{
		m_bEnableRendering = bEnable;
	}

	public boolean EnableRendering()
	{
		return m_bEnableRendering;
	}

	public void OnRenderCallback()
	{

	}

	public void OnRender(float fElapsedTime)
	{

	}

	public void OnFrameStart(float fElapsedTime)
	{

	}

	public void OnUpdatePerTick(float fStep)
	{

	}
	
	public void OnUpdate(float fStep)
	{

	}

	public void OnFrameEnd()
	{

	}

	/**
	 * True here; an override that returns false makes FrameStart, FrameEnd, Render(float) and
	 * Update(float) skip this node and all its descendants.
	 */
	public boolean IsActive()
	{
		return true;
	}
	public boolean ShouldRenderSelf()
	{
		return true;
	}

	public boolean ShouldDetach()
	{
		return false;
	}
	public void OnDetached()
	{

	}

	public void OnDestinationDir()
	{

	}

	@Override
	public void ComputeMyAABB()
	{

	}

	@Override
	public void Update()
	{

	}
	/**
	 * The per-step pass calls OnUpdatePerTick, not OnUpdate, on each active node before its
	 * children.
	 */
	public void Update(float fStep)
	{
		if ( IsActive())
		{
			OnUpdatePerTick(fStep);
			
			for ( int i = 0; i < m_children.size(); i++ )
				m_children.get(i).Update(fStep);
		}
	}
	/**
	 * Appends this node and then every descendant in pre-order, without clearing vNodes and
	 * without checking IsActive; e.g. a root with children A (which has child C) and B yields
	 * root, A, C, B.
	 */
	public void GetNodesList(Vector<CSceneNode> vNodes )
	{
		vNodes.add(this);
		for ( int i = 0; i < m_children.size(); i++ )
			m_children.get(i).GetNodesList(vNodes);
	}
	@Override
	public void onKeyDown(int keyCode, KeyEvent msg) {
		
	}
	public void OnActivateLevel() {
		
	}
	@Override
	public void Render() {
		
	}
	
}
