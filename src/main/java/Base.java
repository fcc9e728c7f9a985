import java.io.File;

/**
 * Base de notices : nom, type (16 pour une base fax), definition,
 * notices et compteurs nommes.
 */
public class Base
{
	private String _szName;
	private int _iType;
	private BaseDef _def;
	private Table _tNotices = new Table();

	public Base(String szName, int iType, BaseDef def)
	{
		_szName = szName;
		_iType = iType;
		_def = def;
	}

	public String getName()
	{
		return _szName;
	}

	public int getType()
	{
		return _iType;
	}

	public BaseDef getDef()
	{
		return _def;
	}

	/**
	 * Champ d'identifiant szIdc, null si la base ne l'a pas
	 */
	public BaseDefField getField(String szIdc)
	{
		for (int i = 0; i < _def.size(); i++) {
			if (_def.getField(i).getIdc().equals(szIdc))
				return _def.getField(i);
		}
		return null;
	}

	/**
	 * Ajoute une notice et retourne son adresse
	 */
	public int addNotice(Notice notice)
	{
		_tNotices.addObject(notice);
		return _tNotices.size() - 1;
	}

	public Notice getNotice(int iAdr)
	{
		return (Notice)_tNotices.getObject(iAdr);
	}

	/**
	 * Incremente et retourne le compteur nomme, conserve dans <file>/<base>.<cpt>
	 */
	public int incCpt(String szCpt)
	{
		return new Geide(_szName).getNextGeideCpt(Config.getFile() + File.separator + _szName + "." + szCpt);
	}
}
