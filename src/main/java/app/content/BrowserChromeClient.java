/*
 * Passes page events from a WebLinkFragment's WebView back to that fragment. Load progress drives
 * its progress bar, and page titles become the host toolbar's subtitle. File-input requests either
 * open a system content chooser or start the storage permission flow. It reads and writes the
 * owner's fields directly.
 */
package app.content;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.host.ToolbarHost;

import com.cyvibex.core.model.FileChooserHolder;

class BrowserChromeClient extends WebChromeClient {

    final WebLinkFragment owner;

    BrowserChromeClient(WebLinkFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        super.onProgressChanged(view, newProgress);
        // In single-view mode the progress bar is left alone, although the super call above still
        // runs.
        if (owner.emulateSingleView) return;

        owner.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

        super.onReceivedTitle(view, title);

        // The fragment may be detached when a title arrives. The activity must implement
        // ToolbarHost, or the cast throws.
        if (owner.getActivity() != null) {
            ToolbarHost host = ((ToolbarHost) owner.getActivity());
            host.getToolbar().setSubtitle(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // The callback is stored in the shared holder before either branch, so it is kept even
        // when permission is missing and no chooser opens.
        FileChooserHolder.getInstance().filePathCallback = filePathCallback;

        if (owner.hasStoragePermission()) {

            FileChooserHolder.getInstance().filePathCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // The pick comes back to the owner's activity under request code 1, and the WebView
            // waits on the stored callback until it is invoked.
            owner.activity.startActivityForResult(Intent.createChooser(intent, ""), 1);
            return true;

        } else {

            // Runtime permission calls exist only from API 23 (M); below that nothing is requested
            // and false is returned.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (!owner.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    owner.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // When a rationale should be shown, nothing is requested; the owner's result
                    // handler is called directly, as if the user had denied.
                    owner.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
                }
            }

            // False tells the WebView that this method did not handle the chooser.
            return false;
        }
    }

}
