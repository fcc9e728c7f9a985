/*
 * Tests image type detection, JPEG, TIFF and PDF conversion, and file copying through
 * ConvertImageManager, Extension and PostScriptFormat2Jpg. Each test writes its own inputs into a
 * fresh temporary folder. ImageIO writes colour and bilevel pictures, and hand-built byte arrays
 * give PCX and PSD files. Outputs are read back through ImageIO or PDFBox and checked for size,
 * colour, page count or TIFF compression. The PostScript and PDF cases run Ghostscript from GS, or
 * from the PATH when given an empty folder.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 8: detecting, converting and copying images, on files made here. */
public class ConvertImageManagerTest {
    static final String GS = "/usr/bin"; // Debian's ghostscript package

    /**
     * JUnit injects a new folder for each test and removes it afterwards, so names like a.png
     * never collide between tests.
     */
    @TempDir
    Path dir;

    private String path( String szName) {
        return dir.resolve( szName).toString();
    }

    /**
     * Fails with the format name as the message when ImageIO has no writer for it, since write
     * then returns false. Returns the full path.
     */
    private String write( BufferedImage image, String szFormat, String szName) throws IOException {
        assertTrue( ImageIO.write( image, szFormat, new File( path( szName))), szFormat);
        return path( szName);
    }

    /**
     * The pixel at (1,1) is red and (15,15) is the centre of the blue disc; the JPEG colour checks
     * rely on these two points.
     */
    private static BufferedImage colour() {
        BufferedImage image = new BufferedImage( 40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor( Color.RED);
        g.fillRect( 0, 0, 40, 30);
        g.setColor( Color.BLUE);
        g.fillOval( 5, 5, 20, 20);
        g.setColor( Color.GREEN);
        g.fillRect( 30, 20, 10, 10);
        return image;
    }

    /**
     * The filled rectangle spans x 10 to 24 and y 10 to 17, so (12,12) lies inside it and (0,0)
     * outside. The TIFF test compares these two pixels.
     */
    private static BufferedImage bilevel() {
        BufferedImage image = new BufferedImage( 40, 30, BufferedImage.TYPE_BYTE_BINARY);
        image.createGraphics().fillRect( 10, 10, 15, 8);
        return image;
    }

    /** A 16x4 PCX, RLE with literal bytes only, of bBitsPerPixel 1 (one plane) or 8 (VGA palette). */
    private String pcx( String szName, int iBitsPerPixel) throws IOException {
        // A row of 16 pixels needs 2 bytes at 1 bit a pixel and 16 bytes at 8 bits.
        int iBytesPerLine = iBitsPerPixel == 1 ? 2 : 16;
        byte[] header = new byte[128];
        header[0] = 10; header[1] = 5; header[2] = 1; header[3] = (byte) iBitsPerPixel;
        header[8] = 15; header[10] = 3;                        // xmax 15, ymax 3
        header[16 + 3] = header[16 + 4] = header[16 + 5] = (byte) 255; // palette: black, white
        header[65] = 1; header[66] = (byte) iBytesPerLine; header[68] = 1;
        // The pixel rows take 4 times iBytesPerLine bytes: 8 at 1 bit, or 64 at 8 bits. An 8-bit
        // file carries 769 more bytes after them.
        byte[] data = new byte[4 * iBytesPerLine + (iBitsPerPixel == 8 ? 769 : 0)];
        for ( int i = 0; i < 4 * iBytesPerLine; i++)
            data[i] = (byte) (i % 2 == 0 ? 0x0F : 0x01);
        if ( iBitsPerPixel == 8) {
            data[4 * iBytesPerLine] = 12;
            for ( int i = 4 * iBytesPerLine + 1; i < data.length; i++)
                data[i] = (byte) i;
        }
        Files.write( dir.resolve( szName), header);
        // APPEND places the data right after the 128-byte header written just before.
        Files.write( dir.resolve( szName), data, java.nio.file.StandardOpenOption.APPEND);
        return path( szName);
    }

    /** An 8x4 PSD: RGB (mode 3) or bitmap (mode 0, one bit a pixel), raw image data. */
    private String psd( String szName, boolean bBitmap) throws IOException {
        int iChannels = bBitmap ? 1 : 3;
        // A bitmap has 8 one-bit pixels, which pack into 1 byte a row, so 4 rows take 4 bytes. RGB
        // needs 8*4 pixels times 3 channels, so 96 bytes.
        int iData = bBitmap ? 4 : 8 * 4 * 3;
        byte[] b = new byte[26 + 12 + 2 + iData];
        b[0] = '8'; b[1] = 'B'; b[2] = 'P'; b[3] = 'S'; b[5] = 1;
        b[13] = (byte) iChannels; b[17] = 4; b[21] = 8;
        b[23] = (byte) (bBitmap ? 1 : 8);
        b[25] = (byte) (bBitmap ? 0 : 3);
        // Every byte from offset 40 on is pixel data, filled with i*7 truncated to a byte so that
        // the values vary.
        for ( int i = 40; i < b.length; i++)
            b[i] = (byte) (i * 7);
        Files.write( dir.resolve( szName), b);
        return path( szName);
    }

    /**
     * Each page paints the same blue rectangle and ends with showpage, so iPages sets the page
     * count.
     */
    private String postScript( String szName, int iPages) throws IOException {
        StringBuilder sb = new StringBuilder( "%!PS\n%%BoundingBox: 0 0 200 100\n");
        for ( int i = 0; i < iPages; i++)
            sb.append( "0 0 1 setrgbcolor 10 10 150 60 rectfill showpage\n");
        Files.writeString( dir.resolve( szName), sb.toString());
        return path( szName);
    }

    /**
     * ImageIO.read returns null for unreadable output; the assertion turns that into a failure
     * that names the path.
     */
    private static BufferedImage read( String szPath) throws IOException {
        BufferedImage image = ImageIO.read( new File( szPath));
        assertNotNull( image, szPath);
        return image;
    }

    @Test
    void typeFromFirstBytes() throws IOException {
        Extension ext = new Extension();
        assertEquals( "png", ext.getExtensionImage( write( colour(), "png", "a.png")));
        assertEquals( "gif", ext.getExtensionImage( write( colour(), "gif", "a.gif")));
        assertEquals( "jpg", ext.getExtensionImage( write( colour(), "jpg", "a.jpg")));
        assertEquals( "bmp", ext.getExtensionImage( write( colour(), "bmp", "a.bmp")));
        // A .tif name still yields "tiff", because detection reads the bytes.
        assertEquals( "tiff", ext.getExtensionImage( write( colour(), "tiff", "a.tif")));
        assertEquals( "pcx", ext.getExtensionImage( pcx( "a.pcx", 8)));
        assertEquals( "psd", ext.getExtensionImage( psd( "a.psd", false)));
        // A missing file yields "" rather than an exception.
        assertEquals( "", ext.getExtensionImage( path( "missing.png")));

        assertTrue( new ConvertImageManager( path( "a.png"), GS).isFormatManage());
        Files.writeString( dir.resolve( "a.txt"), "text");
        assertFalse( new ConvertImageManager( path( "a.txt"), GS).isFormatManage());
        // a known content wins over a wrong name
        Files.copy( dir.resolve( "a.png"), dir.resolve( "png.txt"));
        assertTrue( new ConvertImageManager( path( "png.txt"), GS).isFormatManage());
    }

    @Test
    void signatureRulesOnBytes() {
        Extension ext = new Extension();
        // The byte-array overload needs only the leading bytes, here two for PNG.
        assertEquals( "png", ext.getExtensionImage( new byte[] { (byte) 137, 80}));
        assertEquals( "pcx", ext.getExtensionImage( new byte[] { 10, 5}));
        // the TGA rule on the second byte comes after PCX, TIFF after it
        assertEquals( "tga", ext.getExtensionImage( new byte[] { 10, 0}));
        assertEquals( "tiff", ext.getExtensionImage( new byte[] { 'I', 'I', 42, 0}));
        assertEquals( "", ext.getExtensionImage( new byte[] { 'x', 'y'}));
        // Input that is too short, or null on the next line, gives "", as unrecognised content
        // does.
        assertEquals( "", ext.getExtensionImage( new byte[] { 'G'}));
        assertEquals( "", ext.getExtensionImage( (byte[]) null));
    }

    @Test
    void convertsEachImageFormatToJpegBeside() throws Exception {
        String[] szSources = { write( colour(), "png", "png.png"), write( colour(), "bmp", "bmp.bmp"),
                               write( colour(), "gif", "gif.gif"), write( colour(), "tiff", "tif.tiff"),
                               write( colour(), "tga", "tga.tga"), write( colour(), "pict", "pict.pict"),
                               psd( "psd.psd", false)};
        for ( String szSource : szSources) {
            // The JPEG lands beside its source with the same base name, so .../png.png gives
            // .../png.jpg.
            String szJpg = szSource.substring( 0, szSource.lastIndexOf( '.')) + ".jpg";
            // Any old output is removed first, so reading it back proves this conversion wrote it.
            new File( szJpg).delete();
            assertTrue( new ConvertImageManager( szSource, GS).convert2Jpg(), szSource);
            BufferedImage jpg = read( szJpg);
            BufferedImage src = read( szSource);
            // Conversion keeps the width and height exactly.
            assertEquals( src.getWidth(), jpg.getWidth(), szSource);
            assertEquals( src.getHeight(), jpg.getHeight(), szSource);
        }
        // a PNG keeps its colours: red background, blue disc
        BufferedImage jpg = read( path( "png.jpg"));
        // JPEG is lossy, so the colours are checked against a 200 threshold rather than for exact
        // values.
        assertTrue( new Color( jpg.getRGB( 1, 1)).getRed() > 200);
        assertTrue( new Color( jpg.getRGB( 15, 15)).getBlue() > 200);
    }

    @Test
    void jpegLeftAloneUnknownRefusedNoExtensionNamed() throws Exception {
        String szJpg = write( colour(), "jpg", "j.jpg");
        long lSize = new File( szJpg).length();
        // A JPEG input is not converted: the call returns false and the file size stays the same.
        assertFalse( new ConvertImageManager( szJpg, GS).convert2Jpg());
        assertEquals( lSize, new File( szJpg).length());

        Files.writeString( dir.resolve( "u.doc"), "not an image");
        // Unrecognised content throws JLBImageFormatException, whether it is named .doc or .png.
        assertThrows( JLBImageFormatException.class, () -> new ConvertImageManager( path( "u.doc"), GS).convert2Jpg());
        Files.writeString( dir.resolve( "u.png"), "not an image");
        assertThrows( JLBImageFormatException.class, () -> new ConvertImageManager( path( "u.png"), GS).convert2Jpg());

        write( colour(), "png", "scan");
        ConvertImageManager manager = new ConvertImageManager( path( "scan"), GS);
        // A file with no extension is renamed after its detected type (scan becomes scan.png), the
        // bare name disappears, and scan.jpg is written.
        assertTrue( manager.convert2Jpg());
        assertEquals( path( "scan.png"), manager.getPathImage());
        assertFalse( new File( path( "scan")).exists());
        read( path( "scan.jpg"));
    }

    @Test
    void convertsPcxToJpegUnderOutputBase() throws Exception {
        ConvertImageManager manager = new ConvertImageManager( pcx( "p.pcx", 8), GS);
        // Output goes to out.jpg instead of p.jpg beside the source.
        manager.setNameWithoutExt( path( "out"));
        assertTrue( manager.convert2Jpg());
        BufferedImage jpg = read( path( "out.jpg"));
        // 16x4 matches the size that the PCX helper builds.
        assertEquals( 16, jpg.getWidth());
        assertEquals( 4, jpg.getHeight());
    }

    @Test
    void rendersPostScriptWithGhostscript() throws Exception {
        assertTrue( new ConvertImageManager( postScript( "d.ps", 1), GS).convert2Jpg());
        BufferedImage jpg = read( path( "d.jpg"));
        // the page ends at the drawing's bounding box, 160x70 points, at 300 dpi
        assertEquals( 160 * 300 / 72, jpg.getWidth(), 8);
        assertEquals( 70 * 300 / 72, jpg.getHeight(), 8);
        // a space in the path, and an empty Ghostscript folder for the gs on the PATH
        assertTrue( new ConvertImageManager( postScript( "d 2.ps", 1), "").convert2Jpg());
        read( path( "d 2.jpg"));
        Files.writeString( dir.resolve( "bad.pdf"), "not a document");
        // A file named .pdf that holds no document throws JLBImageFormatException.
        assertThrows( JLBImageFormatException.class, () -> new ConvertImageManager( path( "bad.pdf"), GS).convert2Jpg());

        Files.move( dir.resolve( "d.ps"), dir.resolve( "d.eps"));
        new PostScriptFormat2Jpg( GS);
        // With true, a two-page file gives m1.jpg and m2.jpg, numbered from 1, and no third file.
        PostScriptFormat2Jpg.ExecuteGhostscript( postScript( "m.ps", 2), path( "m.jpg"), true);
        read( path( "m1.jpg"));
        read( path( "m2.jpg"));
        assertFalse( new File( path( "m3.jpg")).exists());
        // d.jpg is deleted so that the .eps conversion must write it again.
        new File( path( "d.jpg")).delete();
        assertTrue( new ConvertImageManager( path( "d.eps"), GS).convert2Jpg());
        read( path( "d.jpg"));

        // a PDF page keeps its own size: 144x72 points
        try ( PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage( new PDRectangle( 144, 72));
            doc.addPage( page);
            try ( PDPageContentStream cs = new PDPageContentStream( doc, page)) {
                cs.addRect( 10, 10, 50, 20);
                cs.fill();
            }
            doc.save( path( "p.pdf"));
        }
        assertTrue( new ConvertImageManager( path( "p.pdf"), GS).convert2Jpg());
        // 144 points at 300 dpi give 600 pixels, within 2.
        assertEquals( 600, read( path( "p.jpg")).getWidth(), 2);
    }

    @Test
    void monochromeByFormat() throws Exception {
        // A bilevel picture counts as monochrome in TIFF, GIF and BMP, as do a 1-bit PCX and a
        // bitmap PSD. The colour versions, including PNG, do not.
        assertTrue( new ConvertImageManager( write( bilevel(), "tiff", "m.tif"), GS).isMonochrome());
        assertFalse( new ConvertImageManager( write( colour(), "tiff", "c.tif"), GS).isMonochrome());
        assertTrue( new ConvertImageManager( write( bilevel(), "gif", "m.gif"), GS).isMonochrome());
        assertFalse( new ConvertImageManager( write( colour(), "gif", "c.gif"), GS).isMonochrome());
        assertTrue( new ConvertImageManager( write( bilevel(), "bmp", "m.bmp"), GS).isMonochrome());
        assertFalse( new ConvertImageManager( write( colour(), "bmp", "c.bmp"), GS).isMonochrome());
        assertTrue( new ConvertImageManager( pcx( "m.pcx", 1), GS).isMonochrome());
        assertFalse( new ConvertImageManager( pcx( "c.pcx", 8), GS).isMonochrome());
        assertTrue( new ConvertImageManager( psd( "m.psd", true), GS).isMonochrome());
        assertFalse( new ConvertImageManager( psd( "c.psd", false), GS).isMonochrome());
        assertFalse( new ConvertImageManager( write( colour(), "png", "c.png"), GS).isMonochrome());
    }

    /**
     * Walks the standard metadata tree to the Compression node and returns the value attribute of
     * its first child, such as "CCITT T.6".
     */
    private static String compression( String szTiff) throws IOException {
        try ( ImageInputStream iis = ImageIO.createImageInputStream( new File( szTiff))) {
            ImageReader reader = ImageIO.getImageReaders( iis).next();
            reader.setInput( iis);
            IIOMetadata metadata = reader.getImageMetadata( 0);
            org.w3c.dom.Node node = metadata.getAsTree( "javax_imageio_1.0").getFirstChild();
            while ( !node.getNodeName().equals( "Compression"))
                node = node.getNextSibling();
            return ((org.w3c.dom.Element) node.getFirstChild()).getAttribute( "value");
        }
    }

    @Test
    void multiPageTiffReadRewrittenAsGroup4AndMerged() throws Exception {
        String szFirst = write( bilevel(), "tiff", "first.tif");
        BufferedImage second = new BufferedImage( 20, 10, BufferedImage.TYPE_BYTE_BINARY);
        write( second, "tiff", "second.tif");

        ConvertImageManager merger = new ConvertImageManager( path( "merged.tif"), GS);
        Vector vPath = new Vector();
        vPath.add( szFirst);
        vPath.add( path( "second.tif"));
        // The merged output name is the target's base name plus _convert2Tiff.tiff, so merged.tif
        // gives merged_convert2Tiff.tiff.
        merger.convert2Tiff( vPath, 2);
        RenderedImage[] pages = merger.readMultiPageTiff( path( "merged_convert2Tiff.tiff"));
        assertEquals( 2, pages.length);
        assertEquals( 40, pages[0].getWidth());
        // Each page keeps its own width, 40 and then 20.
        assertEquals( 20, pages[1].getWidth());
        assertEquals( "CCITT T.6", compression( path( "merged_convert2Tiff.tiff")));

        // Rewriting adds the suffix again, keeps both pages and stays in Group 4 (CCITT T.6).
        new ConvertImageManager( path( "merged_convert2Tiff.tiff"), GS).convert2Tiff();
        String szRewritten = path( "merged_convert2Tiff_convert2Tiff.tiff");
        assertEquals( 2, merger.readMultiPageTiff( szRewritten).length);
        assertEquals( "CCITT T.6", compression( szRewritten));
        BufferedImage page = (BufferedImage) merger.readMultiPageTiff( szRewritten)[0];
        // The pixel at (12,12) survives the rewrite, and it differs from the background at (0,0).
        assertEquals( bilevel().getRGB( 12, 12), page.getRGB( 12, 12));
        assertNotEquals( page.getRGB( 0, 0), page.getRGB( 12, 12));
    }

    @Test
    void imageToPdfElsewhere() throws Exception {
        Files.createDirectories( dir.resolve( "pdf"));
        String[] szSources = { write( colour(), "png", "i.png"), write( bilevel(), "tiff", "b.tif"),
                               write( colour(), "tiff", "t.tiff"), write( colour(), "jpg", "j.jpg"),
                               write( bilevel(), "bmp", "w.bmp")};
        for ( String szSource : szSources) {
            // Each PDF goes into the pdf subfolder, named after the full source name, such as
            // i.png.pdf.
            String szPdf = path( "pdf/" + new File( szSource).getName() + ".pdf");
            new ConvertImageManager( szSource, GS).convert2Pdf( szPdf);
            try ( PDDocument doc = Loader.loadPDF( new File( szPdf))) {
                assertEquals( 1, doc.getNumberOfPages(), szSource);
                // One page is produced, and its media box width equals the image's pixel width
                // within 0.5.
                assertEquals( read( szSource).getWidth(), doc.getPage( 0).getMediaBox().getWidth(), 0.5, szSource);
            }
        }
        // The bilevel TIFF leaves a b_convert2Tiff.tiff beside its source.
        assertTrue( new File( path( "b_convert2Tiff.tiff")).exists());
    }

    @Test
    void copiesAndMovesWithoutOverwriting() throws Exception {
        Files.writeString( dir.resolve( "src.txt"), "content");
        File src = new File( path( "src.txt"));
        ConvertImageManager manager = new ConvertImageManager( src.getPath(), GS);
        assertTrue( manager.copy( src, new File( path( "copy.txt"))));
        assertEquals( "content", Files.readString( dir.resolve( "copy.txt")));
        // With false the call copies as the two-argument form does; a missing source gives false
        // on the next line.
        assertTrue( manager.copy( src, new File( path( "copy2.txt")), false));
        assertFalse( manager.copy( new File( path( "none.txt")), new File( path( "x.txt"))));

        Files.writeString( dir.resolve( "other.txt"), "other");
        // With true and an existing destination, the call returns false and changes neither file.
        assertFalse( manager.copy( src, new File( path( "other.txt")), true));
        assertEquals( "other", Files.readString( dir.resolve( "other.txt")));
        assertTrue( src.exists());

        // a move that can neither rename nor copy keeps the source
        assertFalse( manager.copy( src, new File( path( "none/moved.txt")), true));
        assertTrue( src.exists());
        // A move to a free name succeeds, and the source is gone afterwards.
        assertTrue( manager.copy( src, new File( path( "moved.txt")), true));
        assertFalse( src.exists());
        assertEquals( "content", Files.readString( dir.resolve( "moved.txt")));
    }
}
