/**
 * Champ d'une base : identifiant, type (6 ou 7 pour un champ lien)
 * et indexation du texte (nil non nul)
 */
public class BaseDefField
{
	private String _szIdc;
	private int _iTypc;
	private int _iNil;

	public BaseDefField(String szIdc, int iTypc, int iNil)
	{
		_szIdc = szIdc;
		_iTypc = iTypc;
		_iNil = iNil;
	}

	public String getIdc()
	{
		return _szIdc;
	}

	public int getTypc()
	{
		return _iTypc;
	}

	public int getNil()
	{
		return _iNil;
	}
}
