import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Ecrit une image dans un PDF d'une page, a la taille de l'image.
 */
public class Pdf {

    /**
     * A JPEG goes in as it is, a Group 4 TIFF as CCITT data, any other image that ImageIO reads
     * (a colour TIFF) losslessly.
     */
    public void convertImage( String szImage, String szPdf) {
        File fImage = new File( szImage);
        try ( PDDocument doc = new PDDocument()) {
            PDImageXObject image;
            if ( new Extension().getExtensionImage( szImage).compareTo("jpg") == 0) {
                try ( FileInputStream in = new FileInputStream( fImage)) {
                    image = JPEGFactory.createFromStream( doc, in);
                }
            }
            else {
                try {
                    image = CCITTFactory.createFromFile( doc, fImage);
                }
                catch( IOException e) {
                    // pas une image CCITT
                    BufferedImage bi = ImageIO.read( fImage);
                    if ( bi == null)
                        throw new IOException( "format non lu : " + szImage);
                    image = LosslessFactory.createFromImage( doc, bi);
                }
            }
            PDPage page = new PDPage( new PDRectangle( image.getWidth(), image.getHeight()));
            doc.addPage( page);
            try ( PDPageContentStream cs = new PDPageContentStream( doc, page)) {
                cs.drawImage( image, 0, 0);
            }
            doc.save( szPdf);
        }
        catch( IOException e) {
            System.out.println("erreur convertImage dans Pdf : " + e);
        }
    }
}
