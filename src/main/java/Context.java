/**
 * Contexte d'une session : la base courante et l'identifiant de session,
 * dont le dossier <temp>/<sid> recoit les fichiers envoyes.
 */
public class Context
{
	public Base _base;
	private String _szSid;

	public Context(Base base, String szSid)
	{
		_base = base;
		_szSid = szSid;
	}

	public String getSid()
	{
		return _szSid;
	}
}
