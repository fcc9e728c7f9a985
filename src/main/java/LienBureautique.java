/**
 * Ligne d'un champ lien : "<fichier>\t<commentaire>"
 */
public class LienBureautique
{
	private String _szPathName;

	public LienBureautique(String szLien)
	{
		_szPathName = szLien.split("\t")[0];
	}

	public String getPathName()
	{
		return _szPathName;
	}
}
