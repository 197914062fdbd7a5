package SyvaRa.scene;

import SyvaRa.GameSDK.CRacecourse;
import SyvaRa.GameSDK.CRocketMgr;
import SyvaRa.math.vec3;

/**
 * Base level settings; subclasses override the hooks and accessors, which return null here.
 */
public class CLevel
{
	String 		m_ClassName;//название класса уровня для его создания (регистрируемое имя наследника этого класса).
					// как только уровень один раз будет выбран его класс запишется сюда,
								// для последующей загрузки непосредственно этого класса уровня

	String 	m_achFilePath;		// путь к файлу-скрипту текущего уровня
	public int	m_iMaxLaps	= 2;		// количество кругов, за которое необходимо проехать игроку и победить
	public int numRockets = 2;
	public int numMines = 3;
	public float		m_fExpandBoxSector	= 1000.0f;// определяет громадность поля зрения
	vec3						m_vEDCamPos = new vec3();
	vec3						m_vEDCamView= new vec3();
	public void  OnActivate ()	{}
	public void  OnActivateLevel ()	{}
	public void  OnUpdate(float fElapsedTime) {}
	
	protected CLevel (){
		
	}

	public	vec3		GetEDCameraPosition()							{ return m_vEDCamPos; }
	public	vec3		GetEDCameraView()								{ return m_vEDCamView; }
	/**
	 * Stores the reference without copying, so later changes to the caller's vector move the
	 * editor camera.
	 */
	public	void				SetEDCameraPosition(vec3	vPos)			{ m_vEDCamPos  = vPos; }
	public	void				SetEDCameraView(vec3	vView)			{ m_vEDCamView = vView; }

	
	public  void SetFilePath(String pchPath)  {
		 m_achFilePath = new String(pchPath);
	}
	public String	GetFilePath()					{ return m_achFilePath; }
	public  void SetClassName( String pchClassName){
		 m_ClassName= new String(pchClassName);
		}

	/**
	 * Returns null in the base class; callers must handle levels without a racecourse or rocket
	 * manager.
	 */
	public CRacecourse 	GetRacecourse()					{ return null; }
	public CRocketMgr 	GetRocketMgr()					{ return null; }

};
