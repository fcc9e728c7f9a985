/*
 * Reads, stores and deletes the files attached to one base, using the paths that a Geide built
 * from the context and base name computes: bur files by counter and extension, img and etq as
 * .jpg, and hdf as .jpg under its own hdf folder. Each get method returns a File only if it exists
 * on disk, and null otherwise. Each add method copies a source file into place. Each del method
 * reports the result of File.delete.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Fichiers stockes d'une base, aux chemins de la geide :
 * bur (fichiers bureautiques), img, etq et hdf (images jpg).
 */
public class Data
{
	private Geide _geide;

	public Data(Context context, String szBase)
	{
		// The Geide is built once here; all of this object's paths for the base come from it.
		_geide = new Geide(context, szBase);
	}

	//----------------------------------------------------------------------

	public File getBurFile(int iCpt, String szExt)
	{
		return getFile(_geide.getGeidePath(iCpt, szExt));
	}

	public File getImgFile(int iCpt)
	{
		return getFile(_geide.getImgPath(iCpt, "jpg"));
	}

	public File getEtqFile(int iCpt)
	{
		return getFile(_geide.getEtqPath(iCpt, "jpg"));
	}

	public File getHdfFile(int iCpt)
	{
		return getFile(getHdfPath(iCpt));
	}

	//----------------------------------------------------------------------

	public void addBurFile(int iCpt, String szExt, String szSrc)
	{
		addFile(_geide.getGeidePath(iCpt, szExt), szSrc);
	}

	public void addImgFile(int iCpt, String szSrc)
	{
		addFile(_geide.getImgPath(iCpt, "jpg"), szSrc);
	}

	public void addEtqFile(int iCpt, String szSrc)
	{
		addFile(_geide.getEtqPath(iCpt, "jpg"), szSrc);
	}

	public void addHdfFile(int iCpt, String szSrc)
	{
		addFile(getHdfPath(iCpt), szSrc);
	}

	//----------------------------------------------------------------------

	public boolean delBurFile(int iCpt, String szExt)
	{
		// Returns false when the file is absent as well as when it cannot be removed, so callers
		// cannot tell these cases apart.
		return new File(_geide.getGeidePath(iCpt, szExt)).delete();
	}

	public boolean delImgFile(int iCpt)
	{
		return new File(_geide.getImgPath(iCpt, "jpg")).delete();
	}

	public boolean delEtqFile(int iCpt)
	{
		return new File(_geide.getEtqPath(iCpt, "jpg")).delete();
	}

	public boolean delHdfFile(int iCpt)
	{
		return new File(getHdfPath(iCpt)).delete();
	}

	//----------------------------------------------------------------------

	/**
	 * Les hdf ont leur propre repertoire : dans bur, celui d'un .jpg depose serait le meme
	 */
	private String getHdfPath(int iCpt)
	{
		return _geide.getPath(iCpt, "jpg", "hdf");
	}

	private File getFile(String szPath)
	{
		File file = new File(szPath);
		// null signals an absent file, so callers must check before opening it.
		return file.exists() ? file : null;
	}

	/**
	 * Copie szSrc au chemin donne en creant les repertoires ; une source absente n'ajoute rien
	 */
	private void addFile(String szPath, String szSrc)
	{
		File src = new File(szSrc);
		// A missing source is silently skipped, with no message and no exception.
		if (!src.exists())
			return;
		File dst = new File(szPath);
		// The parent folders must exist first, because Files.copy does not create them and throws
		// otherwise.
		_geide.makeDirs(dst.getParentFile());
		try {
			// REPLACE_EXISTING overwrites a file already stored under the same counter; without it
			// the copy would throw FileAlreadyExistsException.
			Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e) {
			// The failure is only printed, so the caller gets no signal that nothing was stored.
			System.out.println("Data : copie impossible de " + szSrc + " vers " + szPath + " : " + e);
		}
	}
}
