// Stand-in for JAI's codec package (com.sun.media.jai.codec), which no registry here serves:
// only the members ConvertImageManager calls. Writes the image, then the param's extra images, as
// the pages of one file through the JDK's javax.imageio writer of the named type.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageEncoder {
    private String _type;
    private OutputStream _dst;
    private TIFFEncodeParam _param;

    ImageEncoder(String type, OutputStream dst, TIFFEncodeParam param) {
        _type = type;
        _dst = dst;
        _param = param;
    }

    public void encode(RenderedImage im) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(_type);
        if (!writers.hasNext())
            throw new IOException("No writer for " + _type);
        ImageWriter writer = writers.next();
        ImageWriteParam wp = writer.getDefaultWriteParam();
        if (_param.getCompression() == TIFFEncodeParam.COMPRESSION_GROUP4) {
            wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            wp.setCompressionType("CCITT T.6");
        }
        if (_param.getTileWidth() > 0) {
            wp.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
            wp.setTiling(_param.getTileWidth(), _param.getTileHeight(), 0, 0);
        }
        // The caller closes its own stream: only this image stream is flushed and closed.
        ImageOutputStream ios = ImageIO.createImageOutputStream(_dst);
        try {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(im, null, null), wp);
            Iterator<?> extra = _param.getExtraImages();
            while (extra != null && extra.hasNext())
                writer.writeToSequence(new IIOImage((RenderedImage) extra.next(), null, null), wp);
            writer.endWriteSequence();
        }
        finally {
            writer.dispose();
            ios.close();
        }
    }
}
