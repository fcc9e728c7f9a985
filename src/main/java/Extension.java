/*
 * Guesses an image's type from its first two bytes, read either from a file on disk or from a byte
 * array, and returns a lowercase name such as "gif" or "tiff", or an empty string when no test
 * matches. The tests run one after another and each match overwrites the last, so the final
 * matching test wins. The stored extension string and its getter and setter play no part in these
 * checks.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Extension {
	String _szExt ;			//extention

	public Extension() {
		_szExt = "";
	}

	public Extension( String szExt) {
		_szExt = szExt;
	}


	public String getExtension() {
		return _szExt;
	}

	// Verification de la signature d'un fichier (BMP,PNG,GIF et d'autres)...
	public String getExtensionImage( String szPathImage) {
		String szExt = "";

		FileInputStream in = null;
		try {
		    File f = new File( szPathImage);
		    in = new FileInputStream( f);
		    // read() returns -1 at end of file, and masking turns that into 255, so an empty or
		    // one-byte file is tested as if the missing bytes were 255.
		    int firstByte = in.read() & 0xff;
		    int secondByte = in.read() & 0xff;
        if ( firstByte == 'G' && secondByte == 'I') {
			      szExt = "gif";}
        if ( ( firstByte == 137)&&(secondByte == 80)){
            szExt = "png";}
        if ( ( firstByte == 255)&&(secondByte == 216)){
            szExt = "jpg";}									
        if ( ( firstByte == 'B')&&(secondByte == 'M')){
            szExt = "bmp";}									
        if ( ( firstByte == 10) && (secondByte < 6)){
            szExt = "pcx";}										
        // signature PSD "8B"
        if ( ( firstByte == '8')&&(secondByte == 'B')){
            szExt = "psd";}
        if(( ( firstByte == 'I') && (secondByte == 'I')) ||
           ( (firstByte == 'M') && (secondByte == 'M') )) {
           szExt = "tiff";
        }
					
        // If closing fails after a match, the catch still returns the type already found.
        in.close();
		}
	        catch( IOException ioe) {
                    System.out.println( "error in getExtensionImage in Extension.java : " + ioe);
                    try { if ( in != null) in.close(); }
                    catch ( IOException e) {}
           }
	        return szExt;
	}

	public String getExtensionImage( byte [] bufTab) {
		String szExt = "";
		// A null array or one shorter than two bytes gives "".
		if( bufTab != null && bufTab.length > 1) {
			int firstByte = bufTab [0] & 0xFF;
			int secondByte = bufTab [1] & 0xFF;
        	if ( firstByte == 'G' && secondByte == 'I') {
		      		szExt = "gif";
			}
        	if ( ( firstByte == 137)&&(secondByte == 80)) {
            		szExt = "png";
			}
        	if ( ( firstByte == 255)&&(secondByte == 216)) {
            		szExt = "jpg";
			}									
        	if ( ( firstByte == 'B')&&(secondByte == 'M')) {
            		szExt = "bmp";
			}									
        	if ( ( firstByte == 10) && (secondByte < 6)) {
            		szExt = "pcx";
			}										
        	// signature PSD "8B"
        	if ( ( firstByte == '8')&&(secondByte == 'B')) {
            		szExt = "psd";
			}
			// This test looks only at the second byte, so it replaces earlier matches: bytes 10,1
			// first give "pcx", then "tga". Only the tiff test after it can still override.
			if ( (secondByte == 0)|| (secondByte == 1)) {
            		szExt = "tga";
			}
        	if(( ( firstByte == 'I') && (secondByte == 'I')) ||
           	( (firstByte == 'M') && (secondByte == 'M') )) {
           		szExt = "tiff";
        	}
		}
	        return szExt;
	}

	public void setExtension( String szExt) {
		_szExt = szExt;
	}
}
