/*
 * Holds one record's field values as strings keyed by field identifier. A multi-value field is one
 * string whose lines are split on CRLF when read back.
 */
import java.util.HashMap;
import java.util.Vector;

/**
 * Notice d'une base : reference et valeurs des champs,
 * une ligne par lien separees par "\r\n".
 */
public class Notice
{
	private Base _base;
	private String _szRef;
	private HashMap _hFields = new HashMap();

	public Notice(Base base, String szRef)
	{
		_base = base;
		_szRef = szRef;
	}

	public Base getBase()
	{
		return _base;
	}

	public String getRef()
	{
		return _szRef;
	}

	public void setField(String szIdc, String szValue)
	{
		_hFields.put(szIdc, szValue);
	}

	public boolean isFieldEmpty(String szIdc)
	{
		String szValue = (String)_hFields.get(szIdc);
		// An absent field and an empty string count the same.
		return szValue == null || szValue.length() == 0;
	}

	public Vector getFieldValues(String szIdc)
	{
		Vector vValues = new Vector();
		if (!isFieldEmpty(szIdc)) {
			// For example, "a\r\nb" gives a and b. String.split drops trailing empty strings, so
			// "a\r\n" gives only a.
			String [] szLines = ((String)_hFields.get(szIdc)).split("\r\n");
			for (int i = 0; i < szLines.length; i++)
				vValues.add(szLines[i]);
		}
		// An empty field gives an empty Vector, never null.
		return vValues;
	}
}
