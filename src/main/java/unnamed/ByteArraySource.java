package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Image bytes held in memory, as handed over by the camera, to read metadata from.
 */
public class ByteArraySource {

    private final byte[] bytes;

    public ByteArraySource(byte[] bytes) {
        this.bytes = bytes;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }

    public byte[] getAll() {
        return bytes;
    }
}
