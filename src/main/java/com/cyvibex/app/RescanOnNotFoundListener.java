package com.cyvibex.app;

import android.content.DialogInterface;

/**
 * Dismissing the not-found dialog restarts the camera and re-enables scanning so the next result
 * is handled.
 */
class RescanOnNotFoundListener implements DialogInterface.OnClickListener {

  final QrScannerFragment fragment;

  RescanOnNotFoundListener(QrScannerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.scannerView.startCamera();
    fragment.scanEnabled = true;
  }
}
