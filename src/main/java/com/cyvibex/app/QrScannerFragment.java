/*
 * QR scanning screen built on ZBarScannerView and limited to QR codes. Codes come either from the
 * live camera or from an image the user picks, which is decoded with ZBar's ImageScanner. Both
 * paths end in handleResult. There, a web URL opens in a viewer activity, an app QR code is sent
 * as a local "VALID_QR_SCANNED" broadcast with its content id, and anything else shows an error
 * dialog. The scanEnabled flag lets only one result through at a time. PermissionStore remembers
 * whether the camera permission was already asked, which decides between the scanner and a
 * placeholder layout.
 */
package com.cyvibex.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import com.cyvibex.app.permission.PermissionStore;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.smartcity.palamos.R;

import java.util.Arrays;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QrScannerFragment extends Fragment implements
                                                ZBarScannerView.ResultHandler {
  private PermissionStore permissionStore;

  ZBarScannerView scannerView;
  /**
   * When false, handleResult ignores results. The rescan dialog listeners and startScanner set it
   * back to true.
   */
  Boolean scanEnabled;

  public QrScannerFragment() {
    scanEnabled = true;
  }

  @TargetApi(Build.VERSION_CODES.M)
  private boolean hasCameraPermission() {
    // Below API 23 permissions are granted at install time, so the check is skipped there.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
           getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
  }

  private void startScanner() {
    // The handler is attached before the camera starts so the first decoded frame has somewhere to
    // go; scanning is re-enabled at the same time.
    scannerView.setResultHandler(this);
    scannerView.startCamera();
    scanEnabled = true;
  }

  @Override
  public void handleResult(Result result) {
    if (scanEnabled) {
      // Cleared first so that further frames decoded while a dialog or another activity is showing
      // are dropped.
      scanEnabled = false;

      final AlertDialog.Builder builder;
      DialogInterface.OnClickListener listener;
      if (null != result) {
        // The URL and app-code branches leave scanning disabled. It is only re-enabled when
        // onResume calls startScanner again, for example on returning from the opened activity.
        if (ApiClient.peekInstance().isWebUrl(result.getContents())) {
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(result.getContents()));
          startActivity(i);
        } else if (ApiClient.peekInstance().isAppQrCode(result.getContents())) {
          Intent i = new Intent("VALID_QR_SCANNED");
          i.putExtra("QR_SCANNED_ID", ApiClient.peekInstance().getQrContentId(result.getContents()));
          LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        } else {
          builder =
              new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_error_title).setMessage(R.string.qr_error);
          listener = new RescanOnErrorListener(this);
          builder.setPositiveButton(android.R.string.ok, listener).show();
        }
      } else {
        builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_error_title)
                      .setMessage(R.string.qr_not_found);
        listener = new RescanOnNotFoundListener(this);
        builder.setPositiveButton(android.R.string.ok, listener).show();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      // Request code 1 is the image chooser started from the "open" menu item.
      if (requestCode == 1) {
        Uri selectedImageFileUri = data.getData();
        Bitmap bitmap;
        try {
          // If the bitmap cannot be loaded it stays null. The null then makes the decode below
          // throw into its catch, so the user sees the not-found dialog.
          bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageFileUri);
        } catch (Exception e) {
          bitmap = null;
        }

        Result scanResult = null;

        // Decode a QR code from the picked image; any failure leaves the result empty
        try {
          // The buffer needs one int per pixel, for example 640 × 480 = 307200 entries for a
          // 640x480 image.
          int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
          bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
          // The pixels are ARGB ints described to ZBar as "RGB4". They are converted to "Y800", an
          // 8-bit greyscale format, before scanning.
          Image barcode = new Image(bitmap.getWidth(), bitmap.getHeight(), "RGB4");
          barcode.setData(pixels);

          ImageScanner scanner = new ImageScanner();

          // scanImage returns how many symbols it found, so zero means no code was detected and
          // the result stays null.
          if (scanner.scanImage(barcode.convert("Y800")) != 0) {
            SymbolSet syms = scanner.getResults();
            Result result = new Result();

            // The first symbol with non-empty data wins. If every symbol is empty, the Result is
            // passed on without contents.
            for (Symbol sym : syms) {
              String symData = sym.getData();
              if (!TextUtils.isEmpty(symData)) {
                result.setContents(symData);
                result.setBarcodeFormat(BarcodeFormat.getFormatById(sym.getType()));
                break;
              }
            }

            scanResult = result;
          }
        } catch (Exception e) {
          scanResult = null;
        }

        // A null result here means either no code was found or decoding failed, and it shows the
        // not-found dialog.
        this.handleResult(scanResult);
      }
    }
  }

  public void onAttach(Activity activity) {
    super.onAttach(activity);
    activity.setTitle(R.string.qr_title);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clearing drops items already added by the activity or other fragments, so only the QR menu
    // is shown.
    menu.clear();
    inflater.inflate(R.menu.qr, menu);

    if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
      // The flash item is removed on devices without a camera flash, so toggleFlash is only
      // reachable where a flash exists.
      menu.removeItem(R.id.qr_action_flash);
    }
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    permissionStore = new PermissionStore(getActivity());
    // Without camera permission after it was already asked, show the placeholder layout
    if (!permissionStore.isCameraPermissionAsked() || hasCameraPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        // Below API 23 the permission is recorded as asked straight away.
        permissionStore.setCameraPermissionAsked(true);
      }

      // The options menu is enabled only on the scanner path, so flash and open actions exist only
      // when scannerView was created.
      setHasOptionsMenu(true);
      scannerView = new ZBarScannerView(getActivity());
      scannerView.setFormats(Arrays.asList(new BarcodeFormat[]{BarcodeFormat.QRCODE}));
      scannerView.setAutoFocus(true);
      return scannerView;
    }

    // The placeholder path never creates scannerView, which is why onPause checks it for null.
    return inflater.inflate(R.layout.fragment_qr, container, false);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.qr_action_flash) {
      scannerView.toggleFlash();
      return true;
    } else if (item.getItemId() == R.id.qr_action_open) {
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      startActivityForResult(
          Intent.createChooser(intent, getString(R.string.qr_menu_open)), 1);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void onPause() {
    super.onPause();
    if (null != scannerView) {
      // The camera is released whenever the fragment pauses; onResume starts it again if
      // permission allows.
      scannerView.stopCamera();
    }
  }

  public void onRequestPermissionsResult(int requestCode, String[] p, int[] g) {
    // Starts the scanner only when the camera was granted; the next visit shows the placeholder.
    if (g.length > 0 && g[0] == PackageManager.PERMISSION_GRANTED) startScanner();
  }

  public void onResume() {
    super.onResume();

    // When permission is missing and was already asked, nothing starts. This matches the
    // placeholder layout chosen in onCreateView.
    if (!hasCameraPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!permissionStore.isCameraPermissionAsked()) {
        permissionStore.setCameraPermissionAsked(true);
        // The result arrives in onRequestPermissionsResult, which starts the scanner on a grant.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
      }
    } else {
      startScanner();
    }
  }
}
