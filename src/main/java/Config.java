import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Dossiers de l'application (config, file, data, temp sous geide.home)
 * et lecture d'un fichier de proprietes.
 */
public class Config
{
	private String _szPath;
	private Properties _prp;

	public Config(String szPath)
	{
		_szPath = szPath;
		_prp = new Properties();
	}

	/**
	 * Lecture du fichier : vrai s'il a ete lu
	 */
	public boolean load()
	{
		try {
			FileInputStream f_in = new FileInputStream(_szPath);
			try {
				_prp.load(f_in);
			} finally {
				f_in.close();
			}
			return true;
		}
		catch (IOException io) {
			return false;
		}
	}

	/**
	 * Valeur d'une cle, "" si elle est absente
	 */
	public String getValue(String szKey)
	{
		return _prp.getProperty(szKey, "");
	}

	/**
	 * Racine de l'application : la propriete systeme geide.home, sinon le repertoire courant
	 */
	private static String getHome()
	{
		return System.getProperty("geide.home", System.getProperty("user.dir"));
	}

	public static String getConfig()
	{
		return getHome() + File.separator + "config";
	}

	public static String getFile()
	{
		return getHome() + File.separator + "file";
	}

	public static String getData()
	{
		return getHome() + File.separator + "data";
	}

	public static String getTemp()
	{
		return getHome() + File.separator + "temp";
	}

	/**
	 * Taille des images haute definition : hdf.size de geide.cfg, "" si absent
	 */
	public static String getHdfSize()
	{
		Config cfg = new Config(getConfig() + File.separator + "geide.cfg");
		cfg.load();
		return cfg.getValue("hdf.size");
	}
}
