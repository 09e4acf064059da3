/*
 * Stand-in for Google Play services' vision BarcodeDetector, whose real detector runs only inside
 * the Play services app on a phone. This one decodes each frame with ZXing: the luminance plane
 * of an NV21 camera frame, or the pixels of a bitmap.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {
    /** ZXing's formats in the order of the Barcode format bits: CODE_128 is 1 << 0. */
    private static final BarcodeFormat[] FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(FORMATS));
        reader.setHints(hints);
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        LuminanceSource source;
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            source = new RGBLuminanceSource(width, height, pixels);
        } else {
            ByteBuffer buffer = frame.getGrayscaleImageData();
            byte[] data = new byte[buffer.remaining()];
            buffer.duplicate().get(data);
            source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        Result result;
        synchronized (reader) {
            try {
                // Decodes at most one code per frame, where the real detector can return several
                // codes from one frame.
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                return barcodes;
            } finally {
                reader.reset();
            }
        }
        ResultPoint[] resultPoints = result.getResultPoints();
        Point[] corners = new Point[resultPoints == null ? 0 : resultPoints.length];
        for (int i = 0; i < corners.length; i++) {
            // These are ZXing's result points, such as finder patterns or line ends, not the four
            // clockwise corners the real Barcode reports.
            corners[i] = new Point((int) resultPoints[i].getX(), (int) resultPoints[i].getY());
        }
        int format = 1 << Arrays.asList(FORMATS).indexOf(result.getBarcodeFormat());
        // The same code keeps the same id from frame to frame, so its tracker follows it.
        barcodes.put(result.getText().hashCode(), new Barcode(format, result.getText(), result.getText(), corners));
        return barcodes;
    }

    public static class Builder {
        /**
         * The context is ignored, and every format in FORMATS is always searched; the real builder
         * offers setBarcodeFormats to narrow them.
         */
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
