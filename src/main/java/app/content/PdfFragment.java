/*
 * Downloads an item's PDF into the shared Download folder and shows it. onViewCreated checks
 * storage permission, and then either calls loadPdf or asks for permission;
 * onRequestPermissionsResult calls loadPdf or shows an error. loadPdf reuses a non-empty, readable
 * local copy. Otherwise it sends a HEAD request to check the content type, then downloads with
 * GET, reports progress and calls showPdf. The views from onCreateView are shared with the
 * download callbacks, and onDestroy cancels an unfinished download.
 */
package app.content;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import com.cyvibex.smartcity.palamos.R;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.ResourceIds;

import com.github.barteksc.pdfviewer.PDFView;
import com.cyvibex.core.model.ApiClient;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class PdfFragment extends DetailFragment implements FragmentFactory.Openable {
    /**
     * These three views are set in onCreateView and are used later by showPdf and the progress
     * callback.
     */
    private PDFView pdfView;
    private TextView statusText;
    private ProgressBar progressBar;

    /**
     * Null until loadPdf runs; the open-external menu item checks for that.
     */
    private String pdfUrl;
    private String localPath;
    private File localFile;

    /**
     * Set only when the GET download starts; the HEAD request is not tracked here.
     */
    private Future<File> downloadTask = null;

    public static PdfFragment create(JSONObject js, AppFragment app) {
        PdfFragment instance = new PdfFragment();
        instance.bind(js, app);
        return instance;
    }

    private boolean hasStoragePermission() {
        // Below Android 6.0 (API 23), permissions are granted at install, so this is always true
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
    }

    private void deleteLocalFile() {
        if (this.localFile != null && this.localFile.exists()) {
            // The result of delete is ignored, so a file that can't be deleted stays in place.
            this.localFile.delete();
        }
    }

    private void loadPdf() {
        // With externalPdf the "pdf" field is a full URL. Otherwise it is a name appended to the
        // API base: "guide" becomes baseUrl + "resource/pdf/guide".
        this.pdfUrl = this.getData().optBoolean("externalPdf") ?
                this.getData().optString("pdf") :
                ApiClient.baseUrl + "resource/pdf/" +
                        this.getData().optString("pdf");

        // For an API file named "guide", this is <external storage>/Download/guide.pdf.
        this.localPath =
                Environment.getExternalStorageDirectory().getPath() +
                    "/Download/" + this.getFileName() + ".pdf";

        File downloadFolder = new File(
                Environment.getExternalStorageDirectory().getPath() + "/Download/");

        // The canonical-path check turns away names such as "../x" that would resolve outside
        // Download; the user gets an error and goes back.
        if (!isInsideFolder(downloadFolder, new File(this.localPath))) {
            (new AlertDialog.Builder(this.getActivity()))
                    .setTitle(R.string.dialog_error_title)
                    .setMessage(R.string.dialog_error_loading)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        this.getActivity().onBackPressed();
                    })
                    .setCancelable(false)
                    .show();
            return;
        }

        this.localFile = new File(this.localPath);
        Boolean isDownloadRequired = true; // Download unless a readable local file exists.

        if (this.localFile.exists()) {
            // An empty or unreadable file counts as broken. It is deleted, and then the file is
            // downloaded again.
            if (this.localFile.length() > 0 && this.localFile.canRead()) {
                this.showPdf();
                isDownloadRequired = false;
            }
            else {
                this.deleteLocalFile();
            }
        }

        if (isDownloadRequired) {
            // Check the content type with an HTTP HEAD request before
            // downloading the file.
            Builders.Any.B job = Ion.with(getActivity()).load("HEAD", this.pdfUrl);

            // withResponse gives access to the response headers, not just the body.
            job.asString().withResponse().setCallback((error, result) -> {
                // A screen left before the answer came does nothing with it.
                if (getActivity() == null) return;
                // Show a message in case of URL errors.
                if (result != null) {
                    String response = result.getHeaders().getHeaders().get("content-type");

                    // Check if the response is a PDF.
                    if (response != null && response.contains("pdf")) {
                        Builders.Any.B download = Ion.with(getActivity()).load("GET", this.pdfUrl);
                        // This handler is set before write() starts the transfer, so it covers the
                        // whole download.
                        download.progressHandler((current, total) -> {
                            // Initial setup - not indeterminate.
                            progressBar.setIndeterminate(false);

                            // Progress is counted in kilobytes.
                            progressBar.setMax((int) total / 1024);
                            progressBar.setProgress((int) current / 1024);

                            // The first division is on whole numbers and the second on floats.
                            // 5,242,880 bytes becomes 5120 and then 5.00, shown as "5.00 Mb".
                            statusText.setText(String.format(
                                    "%.2f Mb / %.2f Mb",
                                    (current / 1024 / 1024f),
                                    (total / 1024 / 1024f)));
                        });

                        // This writes to the same localPath checked above, overwriting any file
                        // there. The future is kept so onDestroy can cancel it.
                        this.downloadTask = download.write(new File(this.localPath)).setCallback((e, file) -> {
                            if (e == null) {
                                // The callback's file becomes localFile, and that file is what
                                // showPdf opens.
                                this.localFile = file;
                                this.showPdf();
                            }
                            else {
                                // On failure the partial file at localPath is deleted, since
                                // localFile still points there from the start of loadPdf.
                                this.deleteLocalFile();
                            }
                        });
                    }
                    else {
                        (new AlertDialog.Builder(this.getActivity()))
                                .setTitle(R.string.dialog_error_title)
                                .setMessage(R.string.dialog_error_pdf)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    dialog.dismiss();
                                    this.getActivity().onBackPressed();
                                })
                                .setCancelable(false)
                                .show();
                    }
                }
                else {
                    (new AlertDialog.Builder(this.getActivity()))
                            .setTitle(R.string.dialog_error_title)
                            .setMessage(R.string.dialog_error_loading)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                                this.getActivity().onBackPressed();
                            })
                            .setCancelable(false)
                            .show();
                }
            });
        }
    }

    /**
     * Returns true only when file's canonical path lies under folder's. An IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator keeps a sibling such as ".../Download2/x" from matching
            // ".../Download".
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e) {
            return false;
        }
    }

    private String getFileName() {
        if (this.getData().optBoolean("externalPdf")) {
            // An external URL is named by the hash of its string, which can be negative, for
            // example "-1234.pdf".
            return String.valueOf(this.getData().optString("pdf").hashCode());
        }
        else {
            return this.getData().optString("pdf");
        }
    }

    @Override
    public Boolean isFragment() {
        return true;
    }

    @Override
    public void open(Activity activity) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(
                Menu.NONE, IdResources.action_link_open, Menu.NONE,
                getText(R.string.link_open))
                .setIcon(ResourceIds.ic_menu_open_external)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutResources.fragment_pdf, container, false);
        this.pdfView = (PDFView) root.findViewById(IdResources.pdfview);
        this.progressBar = (ProgressBar) root.findViewById(IdResources.progressBarPdf);
        this.statusText = (TextView) root.findViewById(IdResources.textViewProgress);

        // Start with an empty, indeterminate progress.
        this.progressBar.setProgress(0);
        // The bar stays indeterminate until the first progress callback sets a real max.
        this.progressBar.setIndeterminate(true);
        this.statusText.setText("");

        // Apply themes.
        this.getListener().getApp().getTheme()
            .styleBackgroundAndTitle(root, this.statusText, this.pdfView.getRootView());

        // The options menu is asked for with each new view.
        this.setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.downloadTask != null) {
            // Only an unfinished download is cancelled; a finished one has nothing left to stop.
            if (!this.downloadTask.isDone()) {
                this.downloadTask.cancel();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdResources.action_link_open) {
            // Opens the remote pdfUrl, not the local copy. pdfUrl is set only once loadPdf has
            // run; until then the item does nothing.
            if (this.pdfUrl == null) return true;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.pdfUrl));
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Call super implementation.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Show an error message. An interrupted request gives no results and counts as denied.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            (new AlertDialog.Builder(getActivity()))
                    .setMessage(getString(R.string.dialog_error_pdf_permission))
                    .setPositiveButton(
                            android.R.string.ok,
                            (DialogInterface dialog, int which) -> {
                                dialog.dismiss();

                                // The activity is checked again because the dialog can outlive it.
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                    )
                    .setCancelable(false)
                    .show();
        }
        else {
            // A granted permission starts the same load path as an already-granted one.
            this.loadPdf();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.hasStoragePermission()) {
            this.loadPdf();
        }
        else {
            // This is always true here, since hasStoragePermission returns true below Android 6.0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Once a rationale would be shown, meaning the user denied before, the app does
                // not ask again.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                }
                else {
                    // Instead it runs the denial path straight away with a made-up
                    // PERMISSION_DENIED result, so the user sees the error dialog.
                    onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
                }
            }
        }
    }

    /**
     * Called from both the cached-file path and the download callback; both set localFile first.
     */
    private void showPdf() {
        this.progressBar.setVisibility(View.GONE);
        this.statusText.setVisibility(View.GONE);

        try {
            PDFView.Configurator configurator =
                    this.pdfView.fromFile(this.localFile);

            configurator.enableSwipe(true);
            configurator.load();
        }
        catch (Exception ignore) {
            // The PDF can't be shown; delete the local file.
            this.deleteLocalFile();
        }
    }
}
