/**
 * Liste de resultats : adresses de notices d'une base
 */
public class Etape extends Table
{
	public void addAdr(int iAdr)
	{
		addObject(Integer.valueOf(iAdr));
	}

	public int getAdr(int j)
	{
		return ((Integer)getObject(j)).intValue();
	}
}
