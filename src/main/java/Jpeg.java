/*
 * Scales an image read through ImageIO into a new RGB bitmap with bilinear interpolation and
 * writes it as a JPEG. An unreadable input or an I/O error is printed, and no file is written.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Redimensionnement d'images en JPEG (etiquettes, images, haute definition).
 */
public class Jpeg {

    /**
     * Reads szSrc through ImageIO and writes it at szDst as a JPEG whose longer side is iSize,
     * proportions kept, over white.
     */
    public void resize( int iSize, String szSrc, String szDst) {
        try {
            BufferedImage imageSrc = ImageIO.read( new File( szSrc));
            // ImageIO.read returns null when no installed reader accepts the file.
            if ( imageSrc == null) {
                System.out.println("erreur resize dans Jpeg : format non lu " + szSrc);
                return;
            }
            int iWidth = imageSrc.getWidth();
            int iHeight = imageSrc.getHeight();
            // The longer side becomes iSize and the other side is scaled to match. For example,
            // 800x600 at 200 gives a height of round(600*200/800)=150 and a width of 200.
            if ( iWidth >= iHeight) {
                // Math.max keeps very thin images at least 1 pixel wide. For example, 1000x2 at
                // 100 rounds 0.2 to 0, which becomes 1.
                iHeight = Math.max( 1, Math.round( (float) iHeight * iSize / iWidth));
                iWidth = iSize;
            }
            else {
                iWidth = Math.max( 1, Math.round( (float) iWidth * iSize / iHeight));
                iHeight = iSize;
            }
            // TYPE_INT_RGB has no alpha channel, which the JPEG writer needs. Transparent areas
            // are filled by the white background passed to drawImage.
            BufferedImage imageJpg = new BufferedImage( iWidth, iHeight, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = imageJpg.createGraphics();
            g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage( imageSrc, 0, 0, iWidth, iHeight, Color.WHITE, null);
            g.dispose();
            ImageIO.write( imageJpg, "jpg", new File( szDst));
        }
        catch( IOException e) {
            System.out.println("erreur resize dans Jpeg : " + e);
        }
    }
}
