/*
 * Runs the attach path from the command line. It builds a base whose only field is LIEN, plus one
 * notice and a session context. It copies each given file into the session's upload folder under
 * temp and, for a type 16 base, converts it to JPEG. It passes the newline-joined file names to
 * GeideTab.addLiens and stores the returned value in the notice's LIEN field. Finally it prints
 * each stored path that now exists for each link.
 */
import java.io.File;
import java.util.Vector;

/**
 * Exemple : attache des fichiers au champ lien d'une notice, comme le fait l'application.
 * Usage : Example <base> <type> <fichier>...   (type 16 : base fax, avec vignettes)
 */
public class Example
{
	public static void main(String [] args)
	{
		// At least one file must follow the base name and type.
		if (args.length < 3) {
			System.out.println("Usage : Example <base> <type> <fichier>...");
			return;
		}
		BaseDef def = new BaseDef();
		def.addObject(new BaseDefField("LIEN", 6, 1));
		// A non-numeric type makes parseInt throw NumberFormatException.
		Base base = new Base(args[0], Integer.parseInt(args[1]), def);
		Notice notice = new Notice(base, "1");
		Context context = new Context(base, "example");
		Config cfgghost = new Config(Config.getConfig() + File.separator + "ghostscript.cfg");
		// The load result is ignored, so a missing ghostscript.cfg leaves Path_Gs as "".
		cfgghost.load();

		// depot des fichiers dans le dossier d'envoi de la session
		File dirUpload = new File(Config.getTemp(), context.getSid());
		// The folder is temp/example, because the sid is "example".
		dirUpload.mkdirs();
		String szLiens = "";
		for (int i = 2; i < args.length; i++) {
			File src = new File(args[i]);
			File upload = new File(dirUpload, src.getName());
			ConvertImageManager imgManager = new ConvertImageManager(upload.getPath(), cfgghost.getValue("Path_Gs"));
			imgManager.copy(src, upload);
			// base fax : addLien fait les vignettes depuis <nom>.jpg, que l'appelant produit
			if (base.getType() == 16) {
				try {
					// A failed conversion is only printed, and the file is still added to the
					// list.
					imgManager.convert2Jpg();
				}
				catch (JLBImageFormatException e) {
					System.out.println(e);
				}
			}
			// Names are joined with CRLF, so a.pdf and b.doc give "a.pdf\r\nb.doc".
			szLiens += (szLiens.length() > 0 ? "\r\n" : "") + src.getName();
		}

		GeideTab geideTab = new GeideTab("", szLiens, context, notice, "");
		geideTab.setIdc("LIEN");
		String szValue = geideTab.addLiens();
		// A non-empty getLastError stops the run before the notice is changed.
		if (geideTab.getLastError().length() > 0) {
			System.out.println("Erreur : " + geideTab.getLastError());
			return;
		}
		notice.setField("LIEN", szValue);
		System.out.println("LIEN = " + szValue.replace("\r\n", " | "));

		Geide geide = new Geide(context, base.getName());
		Vector vLiens = notice.getFieldValues("LIEN");
		for (int i = 0; i < vLiens.size(); i++) {
			// Each link line may carry a tab and a comment; only the part before the tab is used.
			String szFile = new LienBureautique((String)vLiens.get(i)).getPathName();
			int iCpt = Geide.convert(geide.getName(szFile));
			String [] szPaths = { geide.getGeidePath(szFile), geide.getGeidePath(iCpt, "jlb"),
				geide.getEtqPath(szFile), geide.getImgPath(szFile), geide.getPath(iCpt, "jpg", "hdf") };
			for (int j = 0; j < szPaths.length; j++) {
				// Only paths that exist are printed, so a plain bur file shows fewer lines than a
				// fax one.
				if (new File(szPaths[j]).exists())
					System.out.println("  " + szPaths[j]);
			}
		}
	}
}
