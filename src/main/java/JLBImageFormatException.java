public class JLBImageFormatException extends java.lang.Exception
{
        /**
        * Overrides Object.toString to return the list of supported file types.
        *
        * @return the error message with the supported file types.
        */
        public String toString()
        {
                return "JLBImageFormatException : File type should be : jpg, png,bmp,tga,psd,gif,tiff/tif,pict,pcx,pdf,eps,or ps";
        }

}
