// Stand-in for JAI's codec package (com.sun.media.jai.codec), which no registry here serves:
// only the members ConvertImageManager calls. Reads a file through a RandomAccessFile.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSeekableStream extends SeekableStream {
    private RandomAccessFile _file;

    public FileSeekableStream(File file) throws IOException {
        _file = new RandomAccessFile(file, "r");
    }

    public int read() throws IOException {
        return _file.read();
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        return _file.read(buf, off, len);
    }

    public void close() throws IOException {
        _file.close();
    }
}
