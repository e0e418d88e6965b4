/*
 * Stand-in for the ZBar camera scanner view (a camera device cannot run here). It keeps the
 * scanner's state (camera on or off, flash, formats) and hands each decoded frame to the result
 * handler while the camera runs; a run delivers frames with onFrameDecoded.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private List<BarcodeFormat> formats;
    private boolean autoFocus;
    private boolean cameraStarted;
    private boolean flash;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler handler) { resultHandler = handler; }
    public void setFormats(List<BarcodeFormat> formats) { this.formats = formats; }
    public void setAutoFocus(boolean autoFocus) { this.autoFocus = autoFocus; }
    public void startCamera() { cameraStarted = true; }
    public void stopCamera() { cameraStarted = false; }
    public void toggleFlash() { flash = !flash; }

    public boolean isCameraStarted() { return cameraStarted; }
    public boolean isFlashOn() { return flash; }
    public List<BarcodeFormat> getFormats() { return formats; }

    /**
     * A frame in which the camera read a code of one of the set formats: handed to the handler
     * while the camera runs.
     */
    public void onFrameDecoded(String contents, BarcodeFormat format) {
        if (!cameraStarted || resultHandler == null || (formats != null && !formats.contains(format))) return;
        Result result = new Result();
        result.setContents(contents);
        result.setBarcodeFormat(format);
        resultHandler.handleResult(result);
    }
}
