/*
 * Holds the game's fixed level and vehicle tables, which the constructor builds, and the player's
 * menu choices. It saves parts of them to Android SharedPreferences and loads them back. Level
 * best times, vehicle unlock flags and per-vehicle level progress are stored under keys made by
 * appending the list index to a field name, so the constructor's list order must stay the same
 * between save and load. The load methods overwrite only what was saved and fall back to the
 * constructor's values. UnLockedVehicle reads the selected vehicle's progress and sets unlock
 * flags on other vehicles, and SaveVehicleDesc then persists them.
 */
package SyvaRa.GameApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.io.File;
import java.util.Vector;

public class CSettings
{
	
	private static final String TAG = "CSettings";
	/**
	 * Sizes each vehicle's unlockedLevels array and caps GetNextLevel; it equals the six levels
	 * the constructor adds.
	 */
	static final int NUM_LEVELS = 6;
    /**
     * Directory that hasSDCard checks for or creates; the trailing separator lets a file name be
     * appended directly.
     */
    static final String GAME_FOLDER = "/sdcard/sf3d" + File.separator;
	static final String BESTTIME_CFG = "sfbt.mag";
	static final String UNLOCKED_CFG = "sful.mag";
	static final String MENU_CFG = "sfm.mag";
	private EditText cfg = null;
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Per-level data; only bestLapTime and bestRaceTime are persisted, the rest is rebuilt by the
	 * constructor on every run.
	 */
	public 	class SLevelDesc
	{
		public SLevelDesc(){}
		public float bestLapTime;
		public float bestRaceTime;
		public String name = new String();
		public boolean unlocked;
		public String levelPath = new String();
		public String LoadTexture = new String();
		public int numLaps;
		public int numRockets;
		public int numMines;
	}

	/**
	 * Per-vehicle tuning set by the constructor; only unlocked and unlockedLevels are persisted.
	 */
	public 	class SVehicleDesc
	{
		/**
		 * Only level 0 starts at 1; these are the same defaults LoadVehicleDesc uses when a key is
		 * missing.
		 */
		public SVehicleDesc(){
			unlockedLevels[0] =  1;
			unlockedLevels[1] =  0;
			unlockedLevels[2] =  0;
			unlockedLevels[3] =  0;
			unlockedLevels[4] =  0;
			unlockedLevels[5] =  0;
		};
		public String name = new String();
		public float engineSize;
		public float linearThrust;
		public float angularThrust;
		public float mass;
		public float linearAR;
		public float angularAR;
		public float sideAR;
		public float size;
		public boolean unlocked;
		/**
		 * Holds 1 or 0 per level as tested by UnLockedVehicle; the save and load code handles
		 * indices 0 to 5 one by one, so it relies on exactly six entries.
		 */
		public int[] unlockedLevels = new int[NUM_LEVELS];
	}
	
	/**
	 * Needs the GameApp context to exist, since the EditText is built from it. Levels are added as
	 * indices 0 to 5 and vehicles as 0 to 2; these indices are the key suffixes used when saving
	 * and the values kept in m_iSelectedLevel and m_iSelectedVehicle.
	 */
	CSettings(){
		GameApp.GetApp();
		Context context = GameApp.GetContext();
		cfg = new EditText(context);
	
		m_vLevels = new Vector<SLevelDesc>(); 
        	
		SLevelDesc lev = new SLevelDesc();
		lev.name = "Mine1";
		lev.unlocked = true;
		lev.numLaps = 4;
		lev.bestLapTime = 0;
		lev.bestRaceTime = 0;
		lev.numRockets = 2;
		lev.numMines = 3;
		lev.levelPath = "mars01lev.lev";
		lev.LoadTexture = "histoty";
		m_vLevels.add(lev);
	
		lev = new SLevelDesc();
		lev.name = "Mine2";
		lev.unlocked = true;
		lev.numLaps = 3;
		lev.bestLapTime = 0;
		lev.bestRaceTime = 0;
		lev.numRockets = 2;
		lev.numMines = 3;
		lev.levelPath = "kopalnia2lev.lev";
		lev.LoadTexture = "loading_kopalnia";
		m_vLevels.add(lev);

	
		lev = new SLevelDesc();
		lev.name = "Base";
		lev.unlocked = true;
		lev.numLaps = 4;
		lev.bestLapTime = 0;
		lev.bestRaceTime = 0;
		lev.numRockets = 2;
		lev.numMines = 3;
		lev.levelPath = "baza01lev2.lev";
		lev.LoadTexture = "loading_baza";
		m_vLevels.add(lev);
	
	
		lev = new SLevelDesc();
		lev.name = "Factory";
		lev.unlocked = true;
		lev.numLaps = 3;
		lev.bestLapTime = 0;
		lev.bestRaceTime = 0;
		lev.numRockets = 2;
		lev.numMines = 3;
		lev.levelPath = "fabrykalev.lev";
		lev.LoadTexture = "loading_fabryka";
		m_vLevels.add(lev);

	
		lev = new SLevelDesc();
		lev.name = "Colony";
		lev.unlocked = true;
		lev.numLaps = 2;
		lev.bestLapTime = 0;
		lev.bestRaceTime = 0;
		lev.numRockets = 2;
		lev.numMines = 3;
		lev.levelPath = "colonylev.lev";
		lev.LoadTexture = "loading_colony";
		m_vLevels.add(lev);

	
		lev = new SLevelDesc();
		lev.name = "Channels";
		lev.unlocked = true;
		lev.numLaps = 2;
		lev.bestLapTime = 0;
		lev.bestRaceTime = 0;
		lev.numRockets = 2;
		lev.numMines = 3;
		lev.levelPath = "kanalylev.lev";
		lev.LoadTexture = "loading_kanaly";
		m_vLevels.add(lev);



		// Index 2 (the last added) is the only vehicle unlocked at start and matches the default
		// selection of 2; UnLockedVehicle opens indices 1 and 0.
		m_vVehicles = new Vector<SVehicleDesc>(); 
	
		SVehicleDesc veh = new SVehicleDesc();
		veh.name = "HCM 4020";
		veh.unlocked = false;
		veh.mass = 3290;
		veh.engineSize = 1.0f;
		veh.angularThrust = 40000;
		veh.linearThrust = 6230;
		veh.angularAR = 200000;
		veh.linearAR = 1;
		veh.sideAR = 4000;
		veh.size = 1;
		m_vVehicles.add(veh);

		veh = new SVehicleDesc();
		veh.name = "HCM 1001";
		veh.unlocked = false;
		veh.mass = 1087;
		veh.engineSize = 1.0f;
		veh.angularThrust = 20000;
		veh.linearThrust = 1653;
		veh.angularAR = 200000;
		veh.linearAR = 0.2f;
		veh.sideAR = 4000;
		veh.size = 10;
		m_vVehicles.add(veh);

		veh = new SVehicleDesc();
		veh.name = "HCM 2000";
		veh.unlocked = true;
		veh.mass = 2200;
		veh.engineSize = 1.0f;
		veh.angularThrust = 40000;
		veh.linearThrust = 2503;
		veh.angularAR = 170000;
		veh.linearAR = 0.4f;
		veh.sideAR = 3000;
		veh.size = 15;
		m_vVehicles.add(veh);
	}
	
	public boolean GetVibrations()
	{
		return m_bVibrations;
	}
	public void SetVibrations(boolean v)
	{
		m_bVibrations = v;
	}

	public boolean GetSoundEnabled()
	{
		return m_bSoundEnabled;
	}
	public void SetSoundEnabled(boolean s)
	{
		m_bSoundEnabled = s;
	}

	public void SetSelectedVehicle(int i)
	{
		m_iSelectedVehicle = i;
	}

	public int GetSelectedVehicle()
	{
		return m_iSelectedVehicle;
	}

	public void SetSelectedLevel(int i)
	{
		m_iSelectedLevel = i;
	}

	public int GetSelectedLevel()
	{
		return m_iSelectedLevel;
	}

	/**
	 * The index goes straight to Vector.get, so a value outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public SLevelDesc GetLevelDesc(int i)
	{
		return m_vLevels.get(i);
	}
	/**
	 * Uses the stored selection, so a loaded m_iSelectedLevel outside the list throws here.
	 */
	public SLevelDesc GetLevelDesc()
	{
		return m_vLevels.get(m_iSelectedLevel);
	}
	public SVehicleDesc GetVehicleDesc(int i)
	{
		return m_vVehicles.get(i);
	}
	public SVehicleDesc GetVehicleDesc()
	{
		return m_vVehicles.get(m_iSelectedVehicle);
	}

		
    /**
     * Returns true if GAME_FOLDER already exists or mkdir creates it. mkdir makes only the last
     * path part, so a missing parent gives false. Any exception is printed and also yields false.
     */
    public static boolean hasSDCard() {
        boolean result = false;
        try {
            // If not yet created, create our directory.
            File temp = new File(GAME_FOLDER);
            if (temp.exists()) {
                result = true;
            } else {
                if (temp.mkdir()) {
                    result = true;
                }
            }
        } catch (Exception mainException) {
            System.err.println(mainException.toString());
        }
        return result;
    }

	public void SaveMenuSettings()
	{

		GameApp.GetApp();
		// Every save and load here shares the PREFS_NAME file.
		SharedPreferences settings = GameApp.GetContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("m_bSoundEnabled", m_bSoundEnabled);
		editor.putBoolean("m_bVibrations", m_bVibrations);
		editor.putInt("m_iSelectedVehicle", m_iSelectedVehicle);
		editor.putInt("m_iSelectedLevel", m_iSelectedLevel);
		
		// Commit the edits!
		editor.commit();
		
	}
	
	/**
	 * The defaults equal the field initializers (true, true, 2, 0), so with nothing saved the
	 * state matches a new object.
	 */
	public void LoadMenuSettings()
	{
		GameApp.GetApp();
		SharedPreferences settings = GameApp.GetContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		m_bSoundEnabled = settings.getBoolean("m_bSoundEnabled", true);
		m_bVibrations = settings.getBoolean("m_bVibrations", true);
		m_iSelectedVehicle = settings.getInt("m_iSelectedVehicle", 2);
		m_iSelectedLevel = settings.getInt("m_iSelectedLevel", 0);

	}
	
	/**
	 * Writes keys such as "bestLapTime3" for index 3, plus the list size so loading knows how many
	 * entries were saved.
	 */
	public void SaveLevelDesc()
	{
		GameApp.GetApp();
		SharedPreferences settings = GameApp.GetContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("m_vLevels.size", m_vLevels.size());
		
		for(int i = 0; i < m_vLevels.size(); i++)
		{
			String blt = "bestLapTime";
			blt += i;
			editor.putFloat(blt, m_vLevels.get(i).bestLapTime);
			
			String brt = "bestRaceTime";
			brt += i;
			editor.putFloat(brt, m_vLevels.get(i).bestRaceTime);
		}
		
		editor.commit();
	}
	public void LoadLevelDesc()
	{
		GameApp.GetApp();
		SharedPreferences settings = GameApp.GetContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// With nothing saved the count is 0 and the constructor's zero times stay; a saved count
		// above the list size would make get(i) throw.
		int size = settings.getInt("m_vLevels.size", 0);
		
		for(int i = 0; i < size; i++)
		{
			String blt = "bestLapTime";
			blt += i;
			m_vLevels.get(i).bestLapTime = settings.getFloat(blt, 0);
			
			String brt = "bestRaceTime";
			brt += i;
			m_vLevels.get(i).bestRaceTime = settings.getFloat(brt, 0);
		}

	}
	
	/**
	 * Key names join the field, the level digit and the vehicle index, for example
	 * "unlockedLevels32" for level 3 of vehicle 2; with single-digit indices no two keys collide.
	 */
	public void SaveVehicleDesc()
	{
		GameApp.GetApp();
		SharedPreferences settings = GameApp.GetContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("m_vVehicles.size", m_vVehicles.size());
		
		for(int i = 0; i < m_vVehicles.size(); i++)
		{            
			String unl = "unlocked";
			unl += i;
			editor.putBoolean(unl, m_vVehicles.get(i).unlocked);

			String unll0 = "unlockedLevels0";
			unll0 += i;
			editor.putInt(unll0, m_vVehicles.get(i).unlockedLevels[0]);
			
			String unll1 = "unlockedLevels1";
			unll1 += i;
			editor.putInt(unll1, m_vVehicles.get(i).unlockedLevels[1]);
			
			String unll2 = "unlockedLevels2";
			unll2 += i;
			editor.putInt(unll2, m_vVehicles.get(i).unlockedLevels[2]);
			
			String unll3 = "unlockedLevels3";
			unll3 += i;
			editor.putInt(unll3, m_vVehicles.get(i).unlockedLevels[3]);
			
			String unll4 = "unlockedLevels4";
			unll4 += i;
			editor.putInt(unll4, m_vVehicles.get(i).unlockedLevels[4]);
			
			String unll5 = "unlockedLevels5";
			unll5 += i;
			editor.putInt(unll5, m_vVehicles.get(i).unlockedLevels[5]);
		}
		
		editor.commit();
	}
	
	public void LoadVehicleDesc()
	{
		
		GameApp.GetApp();
		SharedPreferences settings = GameApp.GetContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int size = settings.getInt("m_vVehicles.size", 0);
		
		for(int i = 0; i < size; i++)
		{
			String unl = "unlocked";
			unl += i;
			
			if(i==2)// vehicle 2 is unlocked by default
			{
				m_vVehicles.get(i).unlocked = settings.getBoolean(unl, true);
			}else
			{
				m_vVehicles.get(i).unlocked = settings.getBoolean(unl, false);
			}

			String unll0 = "unlockedLevels0";
			unll0 += i;
			// Level 0 defaults to 1, as in the SVehicleDesc constructor, so a missing key keeps
			// the first level open.
			m_vVehicles.get(i).unlockedLevels[0] = settings.getInt(unll0, 1);
			
			String unll1 = "unlockedLevels1";
			unll1 += i;
			m_vVehicles.get(i).unlockedLevels[1] = settings.getInt(unll1, 0);

			String unll2 = "unlockedLevels2";
			unll2 += i;
			m_vVehicles.get(i).unlockedLevels[2] = settings.getInt(unll2, 0);
			
			String unll3 = "unlockedLevels3";
			unll3 += i;
			m_vVehicles.get(i).unlockedLevels[3] = settings.getInt(unll3, 0);
			
			String unll4 = "unlockedLevels4";
			unll4 += i;
			m_vVehicles.get(i).unlockedLevels[4] = settings.getInt(unll4, 0);
			
			String unll5 = "unlockedLevels5";
			unll5 += i;
			m_vVehicles.get(i).unlockedLevels[5] = settings.getInt(unll5, 0);
		}
	}
	
	/**
	 * Returns the index after the selection, clamped to the last level: selected 2 gives 3,
	 * selected 5 stays 5. It does not change the selection.
	 */
	public int GetNextLevel()
	{
		int ilev = m_iSelectedLevel + 1;
		if(ilev > NUM_LEVELS-1)
		ilev = NUM_LEVELS-1;
		return ilev;
	}
	
	// Unlocks further vehicles depending on the levels completed with the selected vehicle
	public void UnLockedVehicle()
	{
		// The checks read the currently selected vehicle only and only ever set flags to true; the
		// change stays in memory until SaveVehicleDesc runs.
		SVehicleDesc vd = GetVehicleDesc();
		// Levels 0 and 1 done opens vehicle 1; levels 0 to 3 done also opens vehicle 0.
		if (vd.unlockedLevels[0]==1 && vd.unlockedLevels[1]==1)
		{
			GetVehicleDesc(1).unlocked = true;
		}
		if ( vd.unlockedLevels[0]==1&&
				vd.unlockedLevels[1]==1&&
				vd.unlockedLevels[2]==1&&
				vd.unlockedLevels[3]==1)
		{
			GetVehicleDesc(0).unlocked = true;
		}
	}

	Vector<SLevelDesc> m_vLevels;
	Vector<SVehicleDesc> m_vVehicles;
	boolean m_bVibrations = true;
	boolean m_bSoundEnabled = true;
	/**
	 * Index 2 matches the only vehicle unlocked by the constructor.
	 */
	int m_iSelectedVehicle = 2;
	int m_iSelectedLevel = 0;
};
