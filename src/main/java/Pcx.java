import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image PCX lue par le plug-in ImageIO "pcx", ecrite en JPEG.
 */
public class Pcx {
    private BufferedImage _image;	//image chargee


    public void getImage( String szPathImage) {
        try {
            _image = ImageIO.read( new File( szPathImage));
        }
        catch( IOException e) {
            System.out.println("erreur getImage dans Pcx : " + e);
        }
    }


    /**
     * Writes the loaded image, over white, as a JPEG at szPathJpg.
     */
    public void putImage2Jpg( String szPathJpg) {
        if ( _image == null) {
            System.out.println("erreur putImage2Jpg dans Pcx : pas d'image chargee");
            return;
        }
        try {
            BufferedImage imageJpg = new BufferedImage( _image.getWidth(), _image.getHeight(), BufferedImage.TYPE_INT_RGB);
            imageJpg.createGraphics().drawImage( _image, 0, 0, Color.WHITE, null);
            ImageIO.write( imageJpg, "jpg", new File( szPathJpg));
        }
        catch( IOException e) {
            System.out.println("erreur putImage2Jpg dans Pcx : " + e);
        }
    }
}
