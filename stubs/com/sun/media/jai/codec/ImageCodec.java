// Stand-in for JAI's codec package (com.sun.media.jai.codec), which no registry here serves:
// only the members ConvertImageManager calls. Hands the work to the JDK's javax.imageio plug-ins.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ImageCodec {

    /** The decode param is not used: the reader's defaults apply. */
    public static ImageDecoder createImageDecoder(String type, SeekableStream src, Object param) throws IOException {
        return new ImageDecoder(type, src);
    }

    public static ImageEncoder createImageEncoder(String type, OutputStream dst, TIFFEncodeParam param) {
        return new ImageEncoder(type, dst, param);
    }
}
