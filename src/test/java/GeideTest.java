/*
 * Exercises the document store end to end under a fresh geide.home: the folder layout and counters
 * at each level, finding links in a record or a result list, attaching uploads through GeideTab,
 * correcting links, following jlk files through aliases, text indexing and deletion. Each test
 * writes the config files it needs before it builds a Geide or a GeideTab. Uploads go to the
 * temp/sid folder, which matches the session id given to every Context here. Helpers build a
 * two-field base and a GeideTab bound to its LIEN field.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 9 to 15: the document store, under a geide.home made for each test. */
public class GeideTest {
	/**
	 * JUnit makes a new empty folder for each test, so counters, config and stored files never
	 * carry over between tests.
	 */
	@TempDir
	Path home;
	File upload;

	@BeforeEach
	void setUp() throws Exception
	{
		// Set before any Geide is built, so every store path, counter and config file resolves
		// under the temp folder.
		System.setProperty("geide.home", home.toString());
		Files.createDirectories(home.resolve("config"));
		// ghostscript.cfg points at the Ghostscript that ConvertImageManagerTest uses and turns
		// thumbnails on.
		Files.writeString(home.resolve("config/ghostscript.cfg"), "Path_Gs=" + ConvertImageManagerTest.GS + "\nvignettes=oui\n");
		// The upload folder is temp/<session id>; "sid" must match the id passed to Context in
		// tab().
		upload = home.resolve("temp/sid").toFile();
		upload.mkdirs();
	}

	private Base base(String szName, int iType)
	{
		// LIEN is the one link field in this definition, as linkFilesOfRecordAndResultList
		// confirms through getBurGedFields.
		BaseDef def = new BaseDef();
		def.addObject(new BaseDefField("TITRE", 1, 0));
		def.addObject(new BaseDefField("LIEN", 6, 1));
		return new Base(szName, iType, def);
	}

	private GeideTab tab(Base base, Notice notice, String szOld, String szNew)
	{
		// The new list prefixes an entry with "<new>" when its file still sits in the upload
		// folder; setIdc names the field the tab works on.
		GeideTab geideTab = new GeideTab(szOld, szNew, new Context(base, "sid"), notice, "<new>");
		geideTab.setIdc("LIEN");
		return geideTab;
	}

	private void uploadImage(String szName, int iWidth, int iHeight) throws Exception
	{
		BufferedImage image = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB);
		image.createGraphics().setColor(Color.GREEN);
		// The format comes from the text after the last dot ("photo.jpg" gives "jpg");
		// ImageIO.write returns false when no writer has that name, so the assert catches a bad
		// extension.
		assertTrue(ImageIO.write(image, szName.substring(szName.lastIndexOf('.') + 1), new File(upload, szName)));
	}

	private void uploadText(String szName, String szText) throws Exception
	{
		Files.writeString(new File(upload, szName).toPath(), szText);
	}

	private static int[] size(String szPath) throws Exception
	{
		BufferedImage image = ImageIO.read(new File(szPath));
		return new int[] { image.getWidth(), image.getHeight() };
	}

	@Test
	void storeLayoutSettingsAndCounter() throws Exception
	{
		Geide geide = new Geide("b");
		assertEquals(Geide.IMG, geide.getGeideLevel());
		String szData = home + File.separator + "data" + File.separator + "b";
		// On an IMG level base the name is padded to four digits and split into two folders: 12345
		// gives 23/45 and 7 gives 00/07. Img and etq copies are always jpg, whatever the source
		// extension.
		assertEquals(szData + "/bur/23/45/12345.pdf".replace('/', File.separatorChar), geide.getGeidePath("12345.pdf"));
		assertEquals(szData + "/img/00/07/7.jpg".replace('/', File.separatorChar), geide.getImgPath("7.tif"));
		assertEquals(szData + "/etq/00/07/7.jpg".replace('/', File.separatorChar), geide.getEtqPath(7, "jpg"));
		assertEquals("12", geide.getName("12.pdf"));
		assertEquals("pdf", geide.getExt("12.pdf"));
		assertEquals("", geide.getExt("12"));

		assertFalse(geide.isGeideExist("12345.pdf"));
		new File(geide.getGeidePath("12345.pdf")).getParentFile().mkdirs();
		new File(geide.getGeidePath("12345.pdf")).createNewFile();
		assertTrue(geide.isGeideExist("12345.pdf"));
		// An hdf lookup succeeds here with only the bur file present.
		assertTrue(geide.isHdfExist("12345.pdf"));
		assertFalse(geide.isImgExist("12345.pdf", "jpg"));
		assertFalse(geide.isEtqExist("12345.pdf"));

		// a BUR level base, with its own data folder and counter file
		Files.writeString(home.resolve("config/c.cfg"), "GeideLevel=1\ndata=" + home.resolve("store").toString().replace('\\', '/')
			+ "\nnumged=" + home.resolve("cpt/c.num").toString().replace('\\', '/') + "\n");
		Geide bur = new Geide("c");
		assertEquals(Geide.BUR, bur.getGeideLevel());
		// A BUR level base pads the name to six digits and uses one folder, the last two digits:
		// 12345 becomes 45/012345, while 1234567 is longer than six digits and stays whole.
		assertEquals(home.resolve("store/bur/45/012345.pdf").toString(), bur.getGeidePath(12345, "pdf"));
		assertEquals(home.resolve("store/bur/67/1234567.pdf").toString(), bur.getGeidePath(1234567, "pdf"));
		// The counter file does not exist yet, so the first number is 1; a second Geide reads the
		// saved value and hands out 2, which is what the file then holds.
		assertEquals(1, bur.getGeideCpt());
		assertEquals(2, new Geide("c").getGeideCpt());
		assertEquals("2", Files.readString(home.resolve("cpt/c.num")));
		// Base b keeps a separate counter, so it starts at 1 even though base c is already at 2.
		assertEquals(1, new Geide("b").getGeideCpt());
		assertEquals(1, base("b", 1).incCpt("c0"));
		assertEquals(2, new Geide("b").getNextGeideCpt(base("b", 1)));
	}

	@Test
	void linkFilesOfRecordAndResultList()
	{
		Base base = base("b", 1);
		assertEquals(1, new Geide("b").getBurGedFields(base).size());
		Notice empty = new Notice(base, "1");
		empty.setField("TITRE", "no link");
		Notice linked = new Notice(base, "2");
		linked.setField("LIEN", "1.pdf");
		Geide geide = new Geide("b");
		assertFalse(geide.isLinkFiles(empty));
		assertTrue(geide.isLinkFiles(linked));

		Etape etape = new Etape();
		etape.addAdr(base.addNotice(empty));
		// A result list counts as linked only when at least one of its records has a link.
		assertFalse(geide.isLinkFiles(base, etape));
		etape.addAdr(base.addNotice(linked));
		assertTrue(geide.isLinkFiles(base, etape));
	}

	@Test
	void attachesToFaxBaseWithThumbnails() throws Exception
	{
		Files.writeString(home.resolve("config/fax.cfg"), "hdf.size=300\n");
		Base base = base("fax", 16);
		Notice notice = new Notice(base, "1");
		uploadImage("photo.jpg", 800, 400);
		GeideTab geideTab = tab(base, notice, "", "<new>photo.jpg\tholiday");
		// The upload takes the next number, 1, and its tab-separated comment is kept after the new
		// name.
		assertEquals("1.jpg\tholiday", geideTab.addLiens());
		assertEquals("", geideTab.getLastError());

		Geide geide = new Geide("fax");
		assertArrayEquals(new int[] { 800, 400 }, size(geide.getGeidePath(1, "jpg")));
		// With an 800 by 400 source the aspect ratio is kept: the etq is 120 by 60, the img 500 by
		// 250, and the hdf 300 by 150 from hdf.size=300 in fax.cfg.
		assertArrayEquals(new int[] { 120, 60 }, size(geide.getEtqPath(1, "jpg")));
		assertArrayEquals(new int[] { 500, 250 }, size(geide.getImgPath(1, "jpg")));
		assertArrayEquals(new int[] { 300, 150 }, size(geide.getPath(1, "jpg", "hdf")));
		assertFalse(new File(upload, "photo.jpg").exists());
		// Once attached, nothing is left in the upload folder.
		assertEquals(0, upload.list().length);
	}

	@Test
	void attachesTextAndOfficeFilesWithIndex() throws Exception
	{
		Base base = base("doc", 1);
		uploadText("note.txt", "indexed words");
		try (XWPFDocument docx = new XWPFDocument(); FileOutputStream out = new FileOutputStream(new File(upload, "letter.docx"))) {
			docx.createParagraph().createRun().setText("word processor text");
			docx.write(out);
		}
		GeideTab geideTab = tab(base, new Notice(base, "1"), "", "<new>note.txt\r\n<new>letter.docx");
		// CRLF-separated entries are numbered in order; each extension stays with its own file.
		assertEquals("1.txt\r\n2.docx", geideTab.addLiens());
		Geide geide = new Geide("doc");
		// The jlb file holds the text taken from the upload, whether plain text or a Word
		// document.
		assertEquals("indexed words", Files.readString(Path.of(geide.getGeidePath(1, "jlb"))));
		assertEquals("word processor text", Files.readString(Path.of(geide.getGeidePath(2, "jlb"))));
		assertTrue(new File(geide.getGeidePath("2.docx")).exists());
		// A base of type 1 with no thumbnail setting of its own gets no img copy.
		assertFalse(new File(geide.getImgPath(1, "jpg")).exists());
	}

	@Test
	void addLienRefusals() throws Exception
	{
		Base base = base("doc", 1);
		uploadText("a.txt", "a");
		Files.writeString(home.resolve("secret.txt"), "outside");
		GeideTab outside = tab(base, new Notice(base, "1"), "", "<new>../../secret.txt");
		// A name that leads out of the upload folder is refused: the entry comes back unchanged
		// and the error key is geidetab.err.
		assertEquals("<new>../../secret.txt", outside.addLiens());
		assertEquals("geidetab.err", outside.getLastError());

		// the next number is 1, and its bur file is already there
		Geide geide = new Geide("doc");
		// A bur file already sitting at number 1 makes the attach fail with saimaj.bur and leaves
		// the old file untouched.
		new File(geide.getGeidePath(1, "txt")).getParentFile().mkdirs();
		Files.writeString(Path.of(geide.getGeidePath(1, "txt")), "old");
		GeideTab used = tab(base, new Notice(base, "1"), "", "<new>a.txt");
		assertEquals("<new>a.txt", used.addLiens());
		assertEquals("saimaj.bur", used.getLastError());
		assertEquals("old", Files.readString(Path.of(geide.getGeidePath(1, "txt"))));

		// a counter that cannot be read hands out no number
		Files.createDirectories(home.resolve("file/cpt.c0"));
		GeideTab noCpt = tab(base("cpt", 1), new Notice(base, "1"), "", "<new>a.txt");
		assertEquals("<new>a.txt", noCpt.addLiens());
		assertEquals("geidetab.err", noCpt.getLastError());

		// on a fax base the thumbnails of the next number are checked first
		Base fax = base("fax", 16);
		Geide geideFax = new Geide("fax");
		// On a fax base an etq file left behind at number 1 is enough to block that number.
		new File(geideFax.getEtqPath(1, "jpg")).getParentFile().mkdirs();
		new File(geideFax.getEtqPath(1, "jpg")).createNewFile();
		uploadImage("b.jpg", 10, 10);
		GeideTab usedFax = tab(fax, new Notice(fax, "1"), "", "<new>b.jpg");
		usedFax.addLiens();
		assertEquals("saimaj.etq", usedFax.getLastError());
	}

	@Test
	void correctsLinks() throws Exception
	{
		Base base = base("fax", 16);
		Notice notice = new Notice(base, "1");
		uploadImage("a.jpg", 20, 20);
		uploadImage("b.jpg", 20, 20);
		String szOld = tab(base, notice, "", "<new>a.jpg\r\n<new>b.jpg").addLiens();
		assertEquals("1.jpg\r\n2.jpg", szOld);

		uploadImage("c.jpg", 20, 20);
		GeideTab geideTab = tab(base, notice, szOld, "1.jpg\r\n<new>c.jpg");
		// Entry 2 has been dropped from the new list, so its bur, img and etq files are deleted;
		// the new upload takes 3 because the counter does not reuse 2.
		assertEquals("1.jpg\r\n3.jpg", geideTab.corLiens());
		Geide geide = new Geide("fax");
		assertTrue(new File(geide.getGeidePath(1, "jpg")).exists());
		assertTrue(new File(geide.getEtqPath(1, "jpg")).exists());
		assertFalse(new File(geide.getGeidePath(2, "jpg")).exists());
		assertFalse(new File(geide.getImgPath(2, "jpg")).exists());
		assertFalse(new File(geide.getEtqPath(2, "jpg")).exists());
		assertTrue(new File(geide.getImgPath(3, "jpg")).exists());
	}

	@Test
	void jlkFollowedThroughAlias() throws Exception
	{
		File target = home.resolve("share/docs/plan.png").toFile();
		target.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", target);
		// In this key=value config a colon in a key is written as "\:", so the key is "S:"; the
		// value is written with forward slashes.
		Files.writeString(home.resolve("config/alias.cfg"), "S\\:=" + home.resolve("share").toString().replace('\\', '/') + "\n");
		uploadText("plan.jlk", "S:\\docs\\plan.png\r\n");

		String szJlk = new File(upload, "plan.jlk").getPath();
		String szTarget = target.getPath().replace('\\', '/');
		// The Windows-style target path inside the jlk is rewritten through the alias and comes
		// back with forward slashes.
		assertEquals(szTarget, new GeideTab("", "", new Context(base("b", 1), "sid"), null, "").getJlkPath(szJlk));
		assertEquals(szTarget, new GeideTI(base("b", 1), "LIEN").getJlkPath(szJlk));
		// A path that matches no alias is returned unchanged, and a file that is not a jlk comes
		// back as it was given.
		assertEquals("/elsewhere/x", GeideTab.getTranslatedPath("/elsewhere/x"));
		assertEquals("a.pdf", new GeideTI(base("b", 1), "LIEN").getJlkPath("a.pdf"));

		// attached to a fax base, its thumbnails are rendered from the target
		Base fax = base("fax", 16);
		GeideTab geideTab = tab(fax, new Notice(fax, "1"), "", "<new>plan.jlk");
		assertEquals("1.jlk", geideTab.addLiens());
		Geide geide = new Geide("fax");
		// The thumbnails come from the 200 by 100 target, which keeps its 2:1 ratio; the jlk
		// itself is what gets stored.
		assertArrayEquals(new int[] { 120, 60 }, size(geide.getEtqPath(1, "jpg")));
		assertArrayEquals(new int[] { 500, 250 }, size(geide.getImgPath(1, "jpg")));
		assertTrue(new File(geide.getGeidePath(1, "jlk")).exists());
		// The temporary conversion file is removed from the upload folder.
		assertFalse(new File(upload, "imgconvert.jpg").exists());
	}

	@Test
	void indexesOnlyTextIndexedLinkFields() throws Exception
	{
		uploadText("n.txt", "some text");
		String szPath = new File(upload, "n.txt").getPath();
		// TITRE is not a link field, so no jlb is written next to the file.
		new GeideTI(base("b", 1), "TITRE").index(szPath);
		assertFalse(new File(upload, "n.jlb").exists());
		new GeideTI(base("b", 1), "LIEN").index(szPath);
		assertEquals("some text", Files.readString(new File(upload, "n.jlb").toPath()));
		uploadText("empty.txt", "");
		new GeideTI(base("b", 1), "LIEN").index(new File(upload, "empty.txt").getPath());
		// A file with no text yields no jlb.
		assertFalse(new File(upload, "empty.jlb").exists());
	}

	@Test
	void deletesLinkedFiles() throws Exception
	{
		// doc.cfg turns thumbnails on for the doc base, so both bases produce an img copy to
		// compare.
		Files.writeString(home.resolve("config/doc.cfg"), "vignettes=oui\n");
		for (String szBase : new String[] { "fax", "doc" }) {
			Base base = base(szBase, szBase.equals("fax") ? 16 : 1);
			Notice notice = new Notice(base, "1");
			uploadImage("a.jpg", 20, 20);
			notice.setField("LIEN", tab(base, notice, "", "<new>a.jpg\tcomment").addLiens());
			Geide geide = new Geide(szBase);
			assertTrue(new File(geide.getImgPath(1, "jpg")).exists());

			// Deletion follows the numbers found in the record's LIEN value, which holds what
			// addLiens returned.
			geide.delBurGedFields(notice);
			assertFalse(new File(geide.getGeidePath(1, "jpg")).exists());
			// only a fax base loses its img and etq with the record
			assertEquals(szBase.equals("doc"), new File(geide.getImgPath(1, "jpg")).exists());
			assertEquals(szBase.equals("doc"), new File(geide.getEtqPath(1, "jpg")).exists());
		}
	}
}
