// Stand-in for JAI's codec package (com.sun.media.jai.codec), which no registry here serves:
// only the members ConvertImageManager calls. An input stream that ImageDecoder reads.
package com.sun.media.jai.codec;

import java.io.InputStream;

public abstract class SeekableStream extends InputStream {
}
