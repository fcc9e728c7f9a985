/**
 * Definition d'une base : ses champs
 */
public class BaseDef extends Table
{
	public BaseDefField getField(int i)
	{
		return (BaseDefField)getObject(i);
	}
}
