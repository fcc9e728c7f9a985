/*
 * Wraps a Vector: objects are kept in insertion order and indexed from zero.
 */
import java.util.Vector;

/**
 * Liste d'objets
 */
public class Table
{
	private Vector _vObjects = new Vector();

	public void addObject(Object o)
	{
		_vObjects.add(o);
	}

	public int size()
	{
		return _vObjects.size();
	}

	public Object getObject(int i)
	{
		return _vObjects.get(i);
	}
}
