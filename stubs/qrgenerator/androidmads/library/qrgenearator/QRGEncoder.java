// Stand-in for the QR generator library's QRGEncoder (text type only), encoding with zxing core.
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QRGEncoder {
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private final String contents;
    private final int dimension;

    /** Only the text type is used by the app: data is encoded as given; bundle is not read. */
    public QRGEncoder(String data, Bundle bundle, String type, int dimension) {
        // type is not read, so data is always encoded unchanged, whereas the library builds the
        // contents from the type, for example adding a tel: or mailto: prefix for phone or email.
        this.contents = data;
        this.dimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        if (contents == null || contents.isEmpty()) {
            throw new WriterException("Nothing to encode");
        }
        Map<EncodeHintType, Object> hints = null;
        if (needsUtf8(contents)) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        }
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        } catch (IllegalArgumentException e) {
            throw new WriterException(e);
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static boolean needsUtf8(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0xFF) {
                return true;
            }
        }
        return false;
    }
}
