// Stand-in for ML Kit's barcode scanner: decodes the image's grey values with zxing (every barcode
// of the chosen formats found in it) and completes a Play services Task with the list, empty when
// there is none. Listeners added without an executor run on the main thread.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BarcodeScanner {
    private static final Map<BarcodeFormat, Integer> FORMATS = new LinkedHashMap<>();

    static {
        FORMATS.put(BarcodeFormat.CODE_128, Barcode.FORMAT_CODE_128);
        FORMATS.put(BarcodeFormat.EAN_13, Barcode.FORMAT_EAN_13);
        FORMATS.put(BarcodeFormat.EAN_8, Barcode.FORMAT_EAN_8);
        FORMATS.put(BarcodeFormat.UPC_A, Barcode.FORMAT_UPC_A);
        FORMATS.put(BarcodeFormat.UPC_E, Barcode.FORMAT_UPC_E);
    }

    private final int formats;

    BarcodeScanner(int formats) {
        this.formats = formats;
    }

    public Task<List<Barcode>> process(InputImage image) {
        TaskCompletionSource<List<Barcode>> result = new TaskCompletionSource<>();
        List<BarcodeFormat> wanted = new ArrayList<>();
        for (Map.Entry<BarcodeFormat, Integer> format : FORMATS.entrySet()) {
            // Zero selects every format, like FORMAT_ALL_FORMATS in ML Kit, but here that means
            // only these five.
            if (formats == 0 || (formats & format.getValue()) != 0) {
                wanted.add(format.getKey());
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                image.getLuminance(), image.getWidth(), image.getHeight(), 0, 0,
                image.getWidth(), image.getHeight(), false)));
        List<Barcode> barcodes = new ArrayList<>();
        try {
            // Decoding runs on the calling thread, so the task is already complete when returned,
            // unlike ML Kit's.
            for (Result found : new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints)) {
                Integer format = FORMATS.get(found.getBarcodeFormat());
                if (format != null && wanted.contains(found.getBarcodeFormat())) {
                    barcodes.add(new Barcode(found.getText(), format));
                }
            }
        } catch (NotFoundException e) {
            // nothing in the image: an empty list
        }
        result.setResult(barcodes);
        return result.getTask();
    }
}
