/*
 * Stand-in for ZBar's ImageScanner (its native library cannot load here): zxing decodes the QR
 * code in the picture.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    /** Returns how many symbols were found (0 or 1). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.width, image.height, image.data)));
            String text = new QRCodeReader().decode(bitmap,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            results.add(new Symbol(text, Symbol.QRCODE));
        } catch (Exception notFound) {
            // No code in the picture: no symbols.
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
