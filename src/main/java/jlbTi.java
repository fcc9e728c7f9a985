import java.io.File;

import org.apache.tika.Tika;

/**
 * Texte d'un fichier bureautique (texte, PDF, Word, Excel) lu par Apache Tika
 */
public class jlbTi
{
	private String _szPath;

	public jlbTi(String szPath)
	{
		_szPath = szPath;
	}

	/**
	 * Texte du fichier, "" s'il n'en contient pas ou ne peut etre lu
	 */
	public String getText()
	{
		try {
			return new Tika().parseToString(new File(_szPath)).trim();
		}
		catch (Exception e) {
			System.out.println("jlbTi : lecture impossible de " + _szPath + " : " + e);
			return "";
		}
	}
}
