import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;

/**
 * <code>GeideTI</code> Permet d'indexer le text contenu dans les fichiers bureautique dans le champ index d'une base
 */
public class GeideTI
{
	// ------------------------------------------------------------------------
	// A T T R I B U T S
	private String _szIdc;
	private Base   _base;

	/**
	 * Base et identifiant du champ d'index
	 */
	public GeideTI(Base base, String szIdc)
	{
	        _base  = base;
			_szIdc = szIdc;
	}

	// ------------------------------------------------------------------------
	/**
	 * Indexer le text contenu dans le fichier bureautique dans un fichier jlb
	 */
	public void index(String szPath)
	{
		// - test sur les arguments
		if (_base == null || _szIdc == null || _szIdc.length() == 0)
		{
	            return;
		}

		// - recuperer le champ d'index
		BaseDefField bdf = _base.getField(_szIdc);
		// Only an index field with typc 6 and a non-zero getNil is filled.
		if (bdf == null || bdf.getTypc() != 6)
		{
	            return;
		}
		
		if(bdf.getNil() == 0) return;
		// The text is read from the file a jlk points to, but the jlb is written beside the path
		// given.
		jlbTi ti = new jlbTi(getJlkPath(szPath)) ;
		createJlbFile(getJlbPath(szPath), ti.getText());
	}


	/** 
	 * Retourne le chemin du fichier disponible a partir d'un jlk
	 */
	public String getJlkPath(String szPath)
	{
		Geide ged = new Geide();
		
		// Files other than jlk are indexed directly.
		if(ged.getExt(szPath).compareToIgnoreCase("jlk")!= 0) return szPath;
		
		try {
		RandomAccessFile file = new RandomAccessFile(szPath, "r");	        
		// The first line of a jlk holds the target path. RandomAccessFile.readLine maps each byte
		// to one char.
		String szLine = file.readLine();
		file.close();

		// An empty jlk falls back to its own path.
		if(szLine == null) return szPath;
		return GeideTab.getTranslatedPath(szLine.trim());

		} catch(Exception e) { System.out.println("error getJlkPath:" + e + "szPath: " + szPath) ; return szPath ;}
	}


	/** 
	 * Creation du fichier jlb
	 */
	public void createJlbFile(String szPath, String szText)
	{
		// si pas de contenu, ne pas creer le fichier
		if (szText == null || szText.length() == 0)
			return;

		try {
			// FileWriter replaces any existing jlb and uses the platform default encoding.
			BufferedWriter out = new BufferedWriter(new FileWriter(szPath));
			out.write(szText);
			out.close();
		}
		catch (Exception e) {
		  	e.printStackTrace();
		}
	}


      private String getJlbPath(String szPath)
      {
              // "doc.pdf" gives "doc.jlb", and "doc" gives "doc.jlb"; a dot in a folder name is not
              // an extension.
              int iInd = szPath.lastIndexOf('.');

              if (iInd == -1 || iInd < szPath.lastIndexOf(File.separator))
                      return szPath + ".jlb";
              String szTemp = szPath.substring(0,iInd+1);
              return szTemp + "jlb";
      }

}
