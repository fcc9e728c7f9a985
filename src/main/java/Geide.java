import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class Geide
{
	//------------------------------------------------------------
	// D E F I N I T I O N S
	//
	public static final int BUR = 1;
	public static final int IMG = 2;
	public static final int ETQ = 3;

	//------------------------------------------------------------------------- 
	// A T T R I B U T S
	//
	private int _iLevel;
	private String _szBase;

	private Properties _prpConfig;
	private Context _context;


	//------------------------------------------------------------------------- 
	// M E T H O D E S
	//
	public Geide()
	{
		// An empty base name makes load look for a file named ".cfg" in the configuration
		// directory.
		this("");
	}


	public Geide(String szBase)
	{
		_szBase	= szBase;
		// The base name must be set before this call, because getGeideLevel loads <base>.cfg.
		// Constructing a Geide therefore reads the configuration file.
		_iLevel	= getGeideLevel();
		_context = null;
	}

	public Geide(Context context, String szBase)
	{
		_context	= context;
		_szBase		= szBase;
		// As above, _szBase is assigned first since getGeideLevel reads <base>.cfg through
		// getConfig.
		_iLevel		= getGeideLevel();
	}


	/** 
	 * Lecture du fichier de configuration
	 */
	public Properties getConfig()
	{
		// Si la config n'a pas encore ete recuperee
		if (_prpConfig == null)
			load();
		return _prpConfig;
	}


	/** 
	 * Chargement de la configuration de Geide : level, data,...
	 * depuis le fichier <base>.cfg.
	 */
	public void load() 
	{
		// The properties are created before reading. A missing file leaves them empty, not null,
		// so getConfig does not retry and every lookup falls back to its default.
		_prpConfig = new Properties();
		try {
			String szFile = Config.getConfig() + File.separator  + _szBase + ".cfg";
			FileInputStream f_in = new FileInputStream(szFile);
			_prpConfig.load(f_in);
			f_in.close();
		} 
		catch (IOException io) {
			System.out.println("ERREUR GEIDE : FICHIER DE CONFIGURATION INEXISTANT");
		}
	}


	/** 
	 * Niveau de la BDD Geide
	 */
	public int getGeideLevel()
	{
		// A missing or non-numeric GeideLevel converts to 0 and becomes IMG; the values 1 and 3
		// are kept as given.
		int iLevel = convert(getConfig().getProperty("GeideLevel"));
		if (iLevel == 0) 
			iLevel = Geide.IMG;
		return iLevel;
	}


	/**
	 * Retourne le prochain numero de document de la geide
	 */
	public synchronized int getGeideCpt() 
	{
		String szCptFileName = getConfig().getProperty("numged");
		if (szCptFileName == null || szCptFileName.length() == 0) 
			szCptFileName = Config.getFile() + File.separator + _szBase + ".ged";
		return getNextGeideCpt(szCptFileName);
	}


	/** 
	 * Retourne le chemin du repertoire de stockage de la geide 
	 */
	public String getData()
	{
		String szData = getConfig().getProperty("data");
		if (szData == null || szData.length() == 0) {
			szData = Config.getData() + File.separator + _szBase;
		}
		return szData;
	}


	/** 
	 * Constuction du repertoire de la geide correspondante
	 * au compteur fourni en parametre dans :
	 * /<data>/<namebase>/<path>/(nn/)nn
	 */
	public String getDirectory(int iCpt, String szDirectory)
	{
		String szDir = getData() + File.separator + szDirectory + File.separator;
		// The level is read from the current configuration here, while getPath uses the value
		// cached at construction. They differ only if load is called again.
		if (getGeideLevel() == Geide.IMG)
			szDir += formatLevel((iCpt / 100) % 100) + File.separator;
		szDir += formatLevel(iCpt % 100);
		return szDir;
	}


	public String formatLevel(int iLevel) 
	{
		// Keeps the last two characters: 7 gives "07", 123 gives "23".
		String szWrk = "00" + iLevel;
		return szWrk.substring(szWrk.length() - 2);
	}


	/**
	 * Construction du chemin d'un document
	 */
	public String getPath(int iNumDoc, String szExt, String szRep)
	{
		String szDir = getDirectory(iNumDoc, szRep);
		// getDirectory ends without a separator, so one is added before the file name.
		if (_iLevel == Geide.IMG)
			szDir += File.separator + iNumDoc + "." + szExt;
		else {
			// Zero-padded to six digits: 12345 gives "012345". A longer number is kept whole.
			String szFile = "000000" + iNumDoc;
			String szTemp = iNumDoc > 999999 ? convert(iNumDoc) : szFile.substring(szFile.length() - 6,szFile.length());
			szDir += File.separator + szTemp + "." + szExt;
		}
		return szDir;
	}


	/**
	 * Creation des repertoires necessaires a la repartion initiale
	 * des fichiers : data, etq ou img, bur.
	 */
	public void makeDirs(String szDir) 
	{
		makeDirs(new File(szDir));
	}


	public void makeDirs(File file) 
	{
		file.mkdirs();
	}


	//----------------------------------------------------------------------

	/**
	 * Retourne le chemin du fichier bureautique stocke dans la geide
	 */
	public String getGeidePath(String szFileName)
	{
		// A non-numeric name converts to 0, which maps to document 0.
		return getGeidePath(convert(getName(szFileName)), getExt(szFileName));
	}


	public String getGeidePath(int iNumDoc, String szExt)
	{
		return getPath(iNumDoc, szExt, "bur");
	}


	/** 
	 * Retourne le chemin du fichier etiquette correspondant
	 */
	public String getEtqPath(String szFileName)
	{
		// Tag files are always looked up as jpg, whatever extension the given name has.
		return getEtqPath(convert(getName(szFileName)), "jpg");
	} 


	public String getEtqPath(int iNumDoc, String szExt)
	{
		return getPath(iNumDoc, szExt, "etq");
	} 


	//----------------------------------------------------------------------

	/** 
	 * Retourne le chemin du fichier stocke dans le repertoire bur de la geide
	 */
	public String getHdfPath(String szFileName)
	{
		return getHdfPath(convert(getName(szFileName)), getExt(szFileName));
	}


	public String getHdfPath(int iNumDoc, String szExt)
	{
		return getPath(iNumDoc, szExt, "bur");
	}


	//----------------------------------------------------------------------

	/** 
	 * Retourne le chemin du fichier image stocke dans la geide
	 */
	public String getImgPath(String szFileName)
	{
		return getImgPath(convert(getName(szFileName)), "jpg");
	}


	public String getImgPath(int iNumDoc, String szExt)
	{
		return getPath(iNumDoc, szExt, "img");
	}


	//------------------------------------------------------------------------- 
	/** 
	 * Test d'existence do fichier (contenu dans une zone compteur),
	 * dans la geide 
	 */
	//----------------------------------------------------------------------

	public boolean isEtqExist(String szFileName)
	{
		// The ".jpg" added here is stripped again by getName inside getEtqPath(String).
		return new File(getEtqPath(getName(szFileName) + ".jpg")).exists();
	} 


	public boolean isImgExist(String szFileName, String szExt)
	{
		return new File(getImgPath(convert(getName(szFileName)), szExt)).exists();
	} 


	//----------------------------------------------------------------------

	public boolean isGeideExist(String szFileName)
	{
		return new File(getGeidePath(getName(szFileName) + "." + getExt(szFileName))).exists();
	}


	//----------------------------------------------------------------------

	public boolean isHdfExist(String szFileName)
	{
		String szPath = getHdfPath(getName(szFileName) + "." + getExt(szFileName));
		File f = new File( szPath );
		return f.exists();
	}


	//------------------------------------------------------------------------- 
	/** 
	 * Recuperer la partie "Numero" d'un nom de fichier 
	 */
	//----------------------------------------------------------------------
	public String getName(String szFileName)
	{
		int iIndex;
		String szName;

		// The last dot splits the name: "12.tar.gz" gives name "12.tar", which convert turns into
		// 0.
		iIndex = szFileName.lastIndexOf(".");
		szName = szFileName;
		if (iIndex != -1)
			szName = szFileName.substring(0, iIndex);

		return (szName);
	}


	//----------------------------------------------------------------------
	/** 
	 * Recuperer la partie "Extension" d'un nom de fichier 
	 */
	//----------------------------------------------------------------------
	public String getExt(String szFileName)
	{
		int iIndex;
		String szExt;

		iIndex = szFileName.lastIndexOf(".");
		// A name without a dot has an empty extension.
		szExt = new String();
		if (iIndex != -1)
			szExt = szFileName.substring(iIndex + 1);

		return (szExt);
	}


	//-------------------------------------------------------------------

	/**
	 * Incremente et retourne le compteur de documents stocke dans le fichier,
	 * 0 si le fichier ne peut etre lu ou ecrit
	 */
	public synchronized int getNextGeideCpt(String szFile) 
	{
		// synchronized locks only this instance; other Geide objects or processes sharing the file
		// are not serialized.
		int iRet;
		try 
		{
			// Creation du fichier si necessaire  
			File file = new File(szFile);
			if ( ! file.exists() )
			{
				file.getAbsoluteFile().getParentFile().mkdirs();
				file.createNewFile();
			}

			// Recuperation du compteur
			BufferedReader in = new BufferedReader(new FileReader(szFile));
			String szLine = in.readLine();
			in.close();

			// Only the first line counts. A missing, empty or non-numeric value restarts the
			// sequence at 1.
			if (szLine != null && szLine.length() != 0)
				iRet = convert(szLine) + 1; 
			else 
				iRet = 1; 

			// Ecriture de la nouvelle valeur
			BufferedWriter out = new BufferedWriter(new FileWriter(szFile));
			out.write(String.valueOf(iRet));
			out.close();
		} 
		catch (Exception e)
		{ 
			// Any failure returns 0, a number never handed out.
			iRet = 0;
		}
		return iRet;
	}


	/**
	 * Incremente et retourne le compteur de documents de la base
	 */
	public synchronized int getNextGeideCpt(Base base)
	{
		return base.incCpt("c0");
	}

	public static int convert(String szStr)
	{
		int i;
		try { 
			// Null, surrounding spaces or values outside the int range all convert to 0.
			i = Integer.parseInt(szStr);  
		} 
		catch (Exception e) { 
			i = 0; 
		}
		return i;
	}

	public static String convert(int i)
	{
		return String.valueOf(i);
	}

	/**
	 * Retourne un tableau des champs bureatique et geide correspondant à la base
	 */
	public Table getBurGedFields(Base base)
	{
		BaseDef bd = base.getDef();
		Table tBdfBur = new Table();
		for (int i = 0; i < bd.size(); i++) {
			BaseDefField bdf = bd.getField(i);
			// Fields whose typc is 6 or 7 are the ones searched for linked files and deleted by
			// delBurGedFields.
			if (bdf.getTypc() == 6 || bdf.getTypc() == 7)
				tBdfBur.addObject(bdf);
		}
		return tBdfBur;
	}

	public boolean isLinkFiles(Notice notice)
	{
		Table table = getBurGedFields(notice.getBase());
		for (int i = 0; i < table.size(); i++) {
			BaseDefField bdf = (BaseDefField)table.getObject(i);
			if (!notice.isFieldEmpty(bdf.getIdc())) return true;
		}
		return false;
	}


	public boolean isLinkFiles(Base base, Etape etape)
	{
		Table table = null;
		for (int j = 0; j < etape.size(); j++) {
			Notice notice = base.getNotice(etape.getAdr(j));
			// The field table is built from the first notice's base and reused for every address
			// in the step. An empty step returns false.
			if (table == null) table = getBurGedFields(notice.getBase());
			for (int i = 0; i < table.size(); i++) {
				BaseDefField bdf = (BaseDefField)table.getObject(i);
				if (!notice.isFieldEmpty(bdf.getIdc())) return true;
			}
		}
		return false;
	}

	public void delLinkFile(int type, String szFile)
	{
		// This instance is used only to split the name and extension; constructing it reads
		// <base>.cfg again.
		Geide geide = new Geide(_szBase);
		String szFileName = geide.getName(szFile);
		String szFileExt = geide.getExt(szFile);
		Data data = new Data(_context, _szBase);
		switch (type) { 
		case BUR :
			if (data.delBurFile(convert(szFileName), szFileExt))
				System.out.println("Geide : Le fichier bureautique " + szFileName + "." + szFileExt + " a été supprimé ");
			break;
		case IMG :
			// Image and tag deletions use the document number only and ignore the extension.
			if (data.delImgFile(convert(szFileName)))
				System.out.println("Geide : Le fichier moyenne définition " + szFileName + ".jpg a été supprimé ");
			break;
		case ETQ :
			if (data.delEtqFile(convert(szFileName)))
				System.out.println("Geide : Le fichier etiquette " + szFileName + ".jpg a été supprimé ");
			break;
		// An unknown type is handled as BUR.
		default :
			if (data.delBurFile(convert(szFileName), szFileExt))
				System.out.println("Geide : Le fichier bureautique " + szFileName + "." + szFileExt + " a été supprimé ");
			break;
		}
	}

	public void delLinkFiles(Notice notice, Table table, int type)
	{
		System.out.println("Geide : Notice " + notice.getRef() + " de la base " + notice.getBase().getName());
		for (int j = 0; j < table.size(); j++) {
			// recuperer le champ bureautique
			BaseDefField bdf = (BaseDefField)table.getObject(j);
			Vector vFieldValues = notice.getFieldValues(bdf.getIdc());
			for (int k=0; k < vFieldValues.size(); k++) {
				String szBurField = (String)vFieldValues.get(k);
				// Empty field values are skipped.
				if (szBurField.length() > 0) {
					System.out.println("Geide : szBurField " + szBurField);
					LienBureautique lienBur = new LienBureautique(szBurField);
					String szBurFile = lienBur.getPathName();
					// -> supprimer le(s) fichier(s) bureautique(s) correspondant(s)
					delLinkFile(type, szBurFile);
				}
			}
		}
	}

	public void delBurGedFields(Notice notice)
	{
		Base base = notice.getBase();
		Table tBurGed = getBurGedFields(base);
		delLinkFiles(notice, tBurGed, BUR);
		// Only bases of type 16 also lose the img and etq files derived from the same field
		// values.
		if (base.getType() == 16) {
			delLinkFiles(notice, tBurGed, IMG);
			delLinkFiles(notice, tBurGed, ETQ);
		}
	}

}
