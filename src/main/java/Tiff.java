import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

/**
 * Image TIFF lue page par page par le lecteur TIFF du JDK.
 */
public class Tiff {
    private ImageInputStream _iis;
    private ImageReader _reader;
    private int _iBitPerPixel;	//profondeur de la page courante


    public void load( String szPathImage) {
        try {
            _iis = ImageIO.createImageInputStream( new File( szPathImage));
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName( "tiff");
            _reader = readers.next();
            _reader.setInput( _iis);
        }
        catch( IOException e) {
            System.out.println("erreur load dans Tiff : " + e);
        }
    }


    /**
     * Selects page iPage; its depth is then given by getBitPerPixel, 0 when it can't be read.
     */
    public void getPage( int iPage) {
        _iBitPerPixel = 0;
        try {
            ImageTypeSpecifier type = _reader.getRawImageType( iPage);
            if ( type != null)
                _iBitPerPixel = type.getColorModel().getPixelSize();
        }
        catch( Exception e) {
            System.out.println("erreur getPage dans Tiff : " + e);
        }
    }


    public int getBitPerPixel() {
        return _iBitPerPixel;
    }


    public void close() {
        try {
            if ( _reader != null)
                _reader.dispose();
            if ( _iis != null)
                _iis.close();
        }
        catch( IOException e) {
            System.out.println("erreur close dans Tiff : " + e);
        }
    }
}
