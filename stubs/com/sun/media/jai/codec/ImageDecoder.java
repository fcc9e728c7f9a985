// Stand-in for JAI's codec package (com.sun.media.jai.codec), which no registry here serves:
// only the members ConvertImageManager calls. Gives the pages of an image file through the JDK's
// javax.imageio reader of the named type.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageDecoder {
    private ImageReader _reader;

    ImageDecoder(String type, SeekableStream src) throws IOException {
        ImageInputStream iis = ImageIO.createImageInputStream(src);
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(type);
        if (!readers.hasNext())
            throw new IOException("No reader for " + type);
        _reader = readers.next();
        _reader.setInput(iis);
    }

    public int getNumPages() throws IOException {
        return _reader.getNumImages(true);
    }

    public RenderedImage decodeAsRenderedImage(int page) throws IOException {
        return _reader.read(page);
    }
}
