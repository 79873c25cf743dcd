package unnamed;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Finds the metadata parser for an image's format. Camera pictures are JPEG, whose metadata is
 * EXIF; other formats have no parser here.
 */
public class MetadataParserFinder {

    /**
     * The parser for the source's format.
     *
     * @throws IOException when the bytes are not a JPEG (no FF D8 start of image)
     */
    public static MetadataParser findParser(ByteArraySource source) throws IOException {
        byte[] bytes = source.getAll();
        if (bytes == null || bytes.length < 2 || (bytes[0] & 0xFF) != 0xFF || (bytes[1] & 0xFF) != 0xD8) {
            throw new IOException("No metadata parser for this image format");
        }
        return new JpegMetadataParser();
    }

    public interface MetadataParser {

        /**
         * Reads the image's metadata; params may be null.
         */
        ExifInterface readMetadata(ByteArraySource source, Map<String, Object> params) throws IOException;
    }

    static class JpegMetadataParser implements MetadataParser {

        @Override
        public ExifInterface readMetadata(ByteArraySource source, Map<String, Object> params) throws IOException {
            InputStream inputStream = source.getInputStream();
            try {
                return new ExifInterface(inputStream);
            } finally {
                inputStream.close();
            }
        }
    }
}
