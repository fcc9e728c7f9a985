import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Holds one image path with its extension and its path without extension. Conversions write their
 * output next to the source, under that base path.
 */
public class ConvertImageManager {
    private String _szPathImage ;	//image a manager
    private String _szPathGhostscript; //dossier de ghostscript a utiliser
    private String _szExt ; //extention
    private String _szNameWithoutExt;	//path sans .ext
    private int _iPositionOfEndPoint;	// Position of end point in _szPathImage in order to find.ext



    private String[] szFormatsImg= {"jpg", "png", "gif", "psd", "ps",
                                    "tga", "pcx", "eps", "tiff", "jpeg", "tif", "bmp", "pict"};


    public ConvertImageManager( String szPathImage, String szPathGhostscript) {
        // The last dot anywhere in the path splits it. For example, "/img/photo.tif" gives
        // extension "tif" and base "/img/photo".
        _iPositionOfEndPoint = szPathImage.lastIndexOf( '.');
        _szPathImage = szPathImage;
        
        if ( _iPositionOfEndPoint != -1) {
            //  Extension of image
            _szExt = szPathImage.substring( _iPositionOfEndPoint + 1,szPathImage.length());

            //  Path of image without extension
            _szNameWithoutExt = szPathImage.substring( 0, _iPositionOfEndPoint);
        }
        else {
            // With no dot both parts are empty; convert2Jpg then derives the extension from the
            // file's first bytes.
            _szExt = "";
            _szNameWithoutExt = "";
        }

        _szPathGhostscript = szPathGhostscript;
    }


    public void setPathImage( String szPathImage) {
        _iPositionOfEndPoint = szPathImage.lastIndexOf( '.');
        _szPathImage = szPathImage;
        if ( _iPositionOfEndPoint != -1) {
            _szExt = szPathImage.substring( _iPositionOfEndPoint + 1,szPathImage.length());
            _szNameWithoutExt = szPathImage.substring( 0, _iPositionOfEndPoint);
        } 
        else {
            _szExt = "";
            _szNameWithoutExt = "";
        }
    }


    /**
     * Changes only the output base; the extension and dot position stay, and setPathImage
     * overwrites this value.
     */
    public void setNameWithoutExt( String szPathOutputImage) {
        _szNameWithoutExt = szPathOutputImage;
    }


    public String getPathImage() {
        return _szPathImage;
    }


    //      retourne vrai si type de l'image reconnu
    public boolean isFormatManage() {
    	Extension ext;
        ext = new Extension();
        // The type read from the file's content wins and replaces _szExt. An unrecognised content
        // gives "", which matches nothing, so the name's extension is tried next.
        String szExt = ext.getExtensionImage( _szPathImage);
        for ( int i = 0; i < szFormatsImg.length ; i++ ) {
            if ( szExt.compareToIgnoreCase( szFormatsImg [i]) == 0) {
                _szExt = szExt;
                return true;
            }
        }
        // The extension from the name is matched ignoring case and left as it is.
        for ( int i = 0; i < szFormatsImg.length ; i++ ) {
            if ( _szExt.compareToIgnoreCase( szFormatsImg [i]) == 0) {
                return true;
            }
        }
        return false;
    }


    /**
    Conversion en JPG d'une image d'un format quelconque
    PS eps ps pdf  : Ghostscript
    PCX  pcx       : Pcx
    autres formats : ImageIO
    @return true si Conversion OK false sinon (deja en jpg ou jpeg)
    */
    public boolean convert2Jpg() throws JLBImageFormatException {
        // Re-derives the extension from the stored dot position, so a type set by isFormatManage
        // is replaced by the name's extension here.
        if (_iPositionOfEndPoint != -1) {
            // Extension of image
            _szExt = _szPathImage.substring( _iPositionOfEndPoint + 1,_szPathImage.length());
        }
        else {
            // Necessary for image without extension
            _szExt = ifNoExt();
        }
	
        // EPS, PS, PDF conversion thanks to Ghostscripts
        if ( _szExt.toLowerCase().compareTo("eps") == 0 || _szExt.toLowerCase().compareTo("ps")
                                                        == 0 || _szExt.toLowerCase().compareTo("pdf") == 0) {
            // The instance is not kept; the static call below does the conversion.
            new PostScriptFormat2Jpg(_szPathGhostscript);
            // The output is the base path plus ".jpg", so setNameWithoutExt redirects it. A document
            // that Ghostscript cannot render is refused.
            if ( !PostScriptFormat2Jpg.ExecuteGhostscript( _szPathImage, _szNameWithoutExt + ".jpg", false)) {
                throw new JLBImageFormatException();
            }
            return true;
        }
        // PCX
        else if (_szExt.toLowerCase().compareTo("pcx") == 0) {
            Pcx PCXImage = new Pcx();
            PCXImage.getImage( _szPathImage);
            PCXImage.putImage2Jpg( _szNameWithoutExt + ".jpg");
            return true;
        }
        // ImageIO
        else if( _szExt.toLowerCase().compareTo("png") == 0 ||
                 _szExt.toLowerCase().compareTo("bmp") == 0 ||
                 _szExt.toLowerCase().compareTo("tga") == 0 ||
                 _szExt.toLowerCase().compareTo("psd") == 0 ||
                 _szExt.toLowerCase().compareTo("gif") == 0 ||  
                 _szExt.toLowerCase().compareTo("tiff") == 0 ||
                 _szExt.toLowerCase().compareTo("tif") == 0 ||
                 _szExt.toLowerCase().compareTo("pict") == 0) {
            imageIO2Jpg();
            return true;
        }
        else if (_szExt.toLowerCase().compareTo("jpg") == 0 || _szExt.toLowerCase().compareTo("jpeg") == 0) {
            ifJPG();
            // false means the source is already JPEG and nothing is written.
            return false;
        }
        else {
            // Also reached when a file without extension has an unrecognised signature; ifNoExt
            // then leaves it as it is.
            throw new JLBImageFormatException();
        }

    }



    /**
     * Draws onto an RGB image over white, so transparent pixels become white in the JPEG. An image
     * that cannot be read or written is refused.
     */
    private void imageIO2Jpg() throws JLBImageFormatException {
    try { 
        System.out.println("\n\nConvertImageManager : ");
        System.out.println("_szPathImage : " + _szPathImage);
        System.out.println("_szNameWithoutExt : " + _szNameWithoutExt);
          	       
        //create a new BufferedImage object
        BufferedImage imagePng = ImageIO.read(new File(_szPathImage));
        if (imagePng == null) throw new JLBImageFormatException();

        //create a blank BufferedImage with the same dimensions but
        //with a type that doesn't use an alpha channel
        BufferedImage imageJpg = new BufferedImage(imagePng.getWidth(),
                                         imagePng.getHeight(),
                                         BufferedImage.TYPE_INT_RGB);

        //fill the background with white
        imageJpg.createGraphics().drawImage(imagePng, 0,0, Color.WHITE, null);

        //write the image next to the source, with a .jpg extension
        ImageIO.write(imageJpg, "jpg", new File( _szNameWithoutExt + ".jpg"));
       }  catch(  IOException e) {
        System.out.println("Problème avec ImageIO dans convert2Jpg de Image2Jpg : " + e);      
        e.printStackTrace();
        throw new JLBImageFormatException();
       }
    }


    private void ifJPG() {
    }						// vide


    /**
     * Renames the file on disk to add the type found in its content, e.g. "/scan/img001" with a
     * PNG signature becomes "/scan/img001.png". All fields are rebuilt from the new path whatever
     * renameTo returns. An unrecognised signature leaves the file and fields as they are.
     */
    private String ifNoExt() {
    	Extension ext;
        ext = new Extension();
        String szExt = ext.getExtensionImage( _szPathImage);
        if ( szExt.length() == 0) return szExt;

        File Fichier1;	// ficher a modifier
        File Fichier2;	// resultat image de sortie

        Fichier1 = new File( _szPathImage);
        Fichier2 = new File( _szPathImage + "." + szExt);
        
        Fichier1.renameTo( Fichier2);

        _szPathImage = Fichier2.toString();

        _iPositionOfEndPoint = _szPathImage.lastIndexOf( '.');
        _szExt = _szPathImage.substring( _iPositionOfEndPoint + 1,_szPathImage.length());
        _szNameWithoutExt = _szPathImage.substring( 0, _iPositionOfEndPoint);
        return szExt;
    }


    /**
     * Permet de créer une copie d'un fichier avec un nouveau nom.
     * @param source chemin complet du fichier à copier
     * @param destination chemin complet de la nouvelle copie
     * @return vrai si l'opération a réussit
     */
    public boolean copy( File source, File destination) {
        //Déclaration des variables locales
        boolean resultat = false; //Statut renvoyé par la méthode
        // Returns false on any I/O error; by then the destination may already exist or be partly
        // written.
        java.io.FileInputStream sourceFile = null; //Fichier Source
        java.io.FileOutputStream destinationFile = null; //Fichier Destination
        try {
            destination.createNewFile();   //Création du fichier destination
            //Ouverture des flux
            sourceFile = new java.io.FileInputStream(source);
            destinationFile = new java.io.FileOutputStream(destination);
            //Lecture par segment de 0.5Mo 
            byte buffer[] = new byte[512 * 1024];
            int nbLecture;
            //Tant que l'on est pas en fin de fichier 
            while((nbLecture = sourceFile.read(buffer)) != -1) 
                destinationFile.write(buffer, 0, nbLecture); //Ecriture
            //Copie réussie
            resultat = true;
        } 
        //Erreur de fichier 
        catch (java.io.FileNotFoundException f) {} 
        // Erreur d'entrée / sortie (IOException)
        catch (java.io.IOException e) {}  
        // Quoiqu'il arrive 
        finally { 
            // A stream stays null when opening failed; the resulting exception from close is
            // swallowed.
            try { sourceFile.close(); }
            catch (Exception e) {} //Fermeture du flux Source
            try { destinationFile.close(); }
            catch (Exception e) {} //Fermeture du flux Destination
        }
        return( resultat); //Renvoi du statut
    }


    /**
     * Permet de créer une copie d'un fichier avec un nouveau nom,
     * ou de le déplacer.
     * En déplacement, si la destination existe déjà, rien n'est fait.
     * @param source chemin complet du fichier à copier
     * @param destination chemin complet de la nouvelle copie
     * @param bRemove vrai pour déplacer le fichier au lieu de le copier
     * @return vrai si l'opération a réussit
     */
    public boolean copy( File source, File destination, boolean bRemove) {
        //Déclaration des variables locales
        boolean resultat = false; //Statut renvoyé par la méthode
        java.io.FileInputStream sourceFile = null; //Fichier Source
        java.io.FileOutputStream destinationFile = null; //Fichier Destination

			if( ! bRemove) {
				try {
	            	destination.createNewFile();   //Création du fichier destination
	            	//Ouverture des flux
	            	sourceFile = new java.io.FileInputStream(source);
					destinationFile = new java.io.FileOutputStream(destination);
	            		//Lecture par segment de 0.5Mo 
	            		byte buffer[] = new byte[512 * 1024];
	            		int nbLecture;
	            		//Tant que l'on est pas en fin de fichier 
	            		while((nbLecture = sourceFile.read(buffer)) != -1) 
	                		destinationFile.write(buffer, 0, nbLecture); //Ecriture
	            		//Copie réussie
	            		resultat = true;
	        	} 
	        	//Erreur de fichier 
	        	catch (java.io.FileNotFoundException f) {} 
	        	// Erreur d'entrée / sortie (IOException)
	        	catch (java.io.IOException e) {}  
	        	// Quoiqu'il arrive 
	        	finally { 
	            	try { sourceFile.close(); }
    	        	catch (Exception e) {} //Fermeture du flux Source
    	        	try { destinationFile.close(); }
    	        	catch (Exception e) {} //Fermeture du flux Destination
        		}
        		return( resultat); //Renvoi du statut
			}
		else {
			// A move never overwrites: an existing destination returns false and nothing is
			// touched.
			if (!destination.exists()) {

				// When rename fails, the file is copied, and the source deleted only once the copy
				// has succeeded. The result is true only if both succeed.
				boolean result = source.renameTo(destination);  

				if(!result) {
					result = copy(source,destination);
				
					result = result && source.delete();
				}
				return result;
			}
			else return false;
		}
	}

    /**
    *@param szPdfOut l'image en pdf a cree
    */
    public void convert2Pdf( String szPdfOut) {
    	Pdf pdf ;
    	int iPositionOfEndPoint = szPdfOut.lastIndexOf( '.');
        String szExt = szPdfOut.substring( iPositionOfEndPoint + 1,szPdfOut.length());
       
        String szPath;
        boolean bMonochrome ;
        // The PDF reads what the conversions write, under _szNameWithoutExt.
        szPath = _szNameWithoutExt + ".jpg" ;
       
        // JPEG and TIFF sources keep their own extension as the PDF input.
        if (_szExt.toLowerCase().compareTo("jpg") == 0 || _szExt.toLowerCase().compareTo("jpeg") == 0) {
           szPath = _szNameWithoutExt + "." + _szPathImage.substring( _iPositionOfEndPoint + 1,_szPathImage.length());
       }
       
        if (_szExt.toLowerCase().compareTo("tif") == 0 || _szExt.toLowerCase().compareTo("tiff") == 0) {
           szPath = _szNameWithoutExt + "." + _szPathImage.substring( _iPositionOfEndPoint + 1,_szPathImage.length());
        }	 
       
       try {
          bMonochrome = isMonochrome();
          
          // A 1-bit TIFF goes to the PDF as the TIFF written under the "_convert2Tiff.tiff"
          // suffix; other 1-bit images go as JPEG.
          if ( bMonochrome == true && _szExt.toLowerCase().startsWith("tif")) {
            convert2Tiff();
            szPath = _szNameWithoutExt + "_convert2Tiff.tiff";
          }
          
          // Runs in every case. A format error is printed and no PDF is written.
          convert2Jpg();
          
       }
       catch ( JLBImageFormatException e) {
          System.out.println( e);
          return;
       }
       pdf = new Pdf();
       pdf.convertImage( szPath, szPdfOut);
   }


   /**
    * Returns one image per page, indexed by page number.
    */
   public RenderedImage[] readMultiPageTiff( String szFilename) throws IOException {
       File file = new File( szFilename);
       SeekableStream ss = new FileSeekableStream( file);
       ImageDecoder decoder = ImageCodec.createImageDecoder( "tiff", ss, null);
       int numPages = decoder.getNumPages();
       RenderedImage[] image = new RenderedImage [numPages];
       for ( int i = 0; i < decoder.getNumPages(); i++) {
            image[i] = decoder.decodeAsRenderedImage( i);
       }
       return image;
   }

   /**
    * Writes every page of the source into one TIFF at the base plus "_convert2Tiff.tiff". The tile
    * size is the first page's size.
    */
   public void convert2Tiff() {
       try {
           RenderedImage [] image = readMultiPageTiff( _szPathImage);
           int imWidth = image[0].getWidth();
           int imHeight = image[0].getHeight();
           OutputStream os = new FileOutputStream( _szNameWithoutExt + "_convert2Tiff.tiff");
           TIFFEncodeParam param = new TIFFEncodeParam();
           param.setTileSize( imWidth, imHeight);
           param.setCompression( TIFFEncodeParam.COMPRESSION_GROUP4);
           ImageEncoder enc = ImageCodec.createImageEncoder( "TIFF", os, param);
           Vector vector = new Vector();
           // Page 0 is encoded directly; pages from 1 on are passed as extra images in order.
           for( int i = 1; i < image.length; i++) {
               vector.add( image[i]);
           }
           param.setExtraImages( vector.iterator());
           try {
               enc.encode( image[0]);
           }
           finally {
               os.close();
           }
       }  
       catch ( IOException e) {
         System.out.println( e);
       }
   }
   
   /**
    * Takes the first page of each of the first iNumPages paths in vPath. vPath must hold at least
    * that many String elements, and iNumPages must be at least 1.
    */
   public void convert2Tiff( Vector vPath, int iNumPages) {
       try {
           RenderedImage[] image = new RenderedImage[iNumPages];
           for ( int i = 0; i < iNumPages; i++ ) {
               image[i] = readMultiPageTiff( (String) vPath.elementAt( i))[0];
               System.out.println("(String) vPath.elementAt ("+i+") " + vPath.elementAt( i));
           }
           
           int imWidth = image[0].getWidth();
           int imHeight = image[0].getHeight();
           OutputStream os = new FileOutputStream( _szNameWithoutExt + "_convert2Tiff.tiff");
           TIFFEncodeParam param = new TIFFEncodeParam();
           param.setTileSize( imWidth, imHeight);
           param.setCompression( TIFFEncodeParam.COMPRESSION_GROUP4);
           ImageEncoder enc = ImageCodec.createImageEncoder( "TIFF", os, param);
           Vector vector = new Vector();
           for( int i = 1; i < image.length; i++) {
               vector.add( image[i]);
           }
           param.setExtraImages( vector.iterator());
           try {
               enc.encode( image[0]);
           }
           finally {
               os.close();
           }
       }  
       catch ( IOException e) {
         System.out.println( e);
       }
   }

   /**
    * Calls isFormatManage first so that _szExt follows the file content when it is recognised.
    */
   public boolean isMonochrome() {
      int iStopFor = 0;

      isFormatManage();
      if ( _szExt.toLowerCase().compareTo("tiff") == 0 || _szExt.toLowerCase().compareTo("tif") == 0) {
          Tiff tif = new Tiff();
          tif.load( _szPathImage);
          tif.getPage( 0);
          if ( tif.getBitPerPixel() == 1) {
              tif.close();
              return true;
          }
          else {
              tif.close();
              return false;
          }
      }
      else {
          FileInputStream in = null;
          try {
             File f = new File( _szPathImage);
             in = new FileInputStream( f);
             int  lastByte = 0;

             // position de l'octet de profondeur de couleur dans l'en-tete
             if ( _szExt.toLowerCase().compareTo("gif") == 0) {
                iStopFor=11;
             }

             if ( _szExt.toLowerCase().compareTo("pcx") == 0) {
                iStopFor=4;
             }

             if ( _szExt.toLowerCase().compareTo("psd") == 0) {
                iStopFor=26;
             }

             if ( _szExt.toLowerCase().compareTo("bmp") == 0) {
                iStopFor=29;
             }

             // Leaves lastByte at the byte with zero-based offset iStopFor - 1, e.g. offset 10 for
             // GIF. Other extensions keep iStopFor at 0, so lastByte stays 0 and the result is
             // false. Past the end, read gives -1, which masks to 255.
             for ( int i = 0; i < iStopFor; i++) {
                lastByte =in.read() & 0xff;
             }

             // Keeps the low three bits plus one, e.g. 0x80 gives 1. Only the lowercase "gif" is
             // matched here.
             if ( _szExt.compareTo("gif") == 0) {
                 lastByte = (lastByte & 0x7)+1;
             }

             // PSD counts as monochrome when the byte is 0; the other formats when it is 1.
             if ( lastByte == 1 && _szExt.toLowerCase().compareTo("psd") != 0) {
                 in.close();
                 return true;
             }
             else {
                 if ( lastByte == 0 && _szExt.toLowerCase().compareTo("psd") == 0) {
                     in.close();
                     return true;
                 }
             }
             in.close();
             return false;
          }

          catch( IOException e) {
              System.out.println("erreur ismonochrome dans ConvertImageManager" +e );
              try { if ( in != null) in.close(); }
              catch ( IOException e2) {}
              return false;
          }
     }
 }


}
