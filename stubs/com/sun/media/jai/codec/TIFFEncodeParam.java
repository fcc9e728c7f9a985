// Stand-in for JAI's codec package (com.sun.media.jai.codec), which no registry here serves:
// only the members ConvertImageManager calls, and the getters ImageEncoder reads.
package com.sun.media.jai.codec;

import java.util.Iterator;

public class TIFFEncodeParam {
    public static final int COMPRESSION_GROUP4 = 4;

    private int _compression;
    private int _tileWidth;
    private int _tileHeight;
    private Iterator<?> _extraImages;

    public void setCompression(int compression) {
        _compression = compression;
    }

    public int getCompression() {
        return _compression;
    }

    public void setTileSize(int tileWidth, int tileHeight) {
        _tileWidth = tileWidth;
        _tileHeight = tileHeight;
    }

    public int getTileWidth() {
        return _tileWidth;
    }

    public int getTileHeight() {
        return _tileHeight;
    }

    public void setExtraImages(Iterator<?> extraImages) {
        _extraImages = extraImages;
    }

    public Iterator<?> getExtraImages() {
        return _extraImages;
    }
}
