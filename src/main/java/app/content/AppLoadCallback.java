/*
 * Receives the result of ApiClient.loadApp for its AppFragment and reacts to it. The loading
 * dialog is always dismissed first. On success, it stores the app, announces it by broadcast,
 * refreshes the UI and shows the root content. Errors are told apart only by the exception's
 * message string, and each known message sets the info text and builds an error dialog. Retries
 * reuse owner.appCallback, so a retried load comes back to this same method.
 */
package app.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import app.host.ToolbarHost;
import com.cyvibex.smartcity.palamos.R;

import com.koushikdutta.async.future.FutureCallback;

import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppList;
import com.cyvibex.core.model.ApiClient;

class AppLoadCallback implements FutureCallback<App>{
    final AppFragment owner;

    AppLoadCallback(AppFragment parent){
        owner = parent;
    }

    @Override
    public void onCompleted(Exception e, App app) {
        owner.dismissLoading();
        AlertDialog.Builder builder;
        if (e != null) {
            if (e.getMessage().equals("SERVER_LOAD_APP_ERROR")) {
                // A server error builds a Retry/Cancel dialog in which Cancel finishes the
                // activity. The fragment then tries the app cached in AppList under the same id.
                builder = new AlertDialog.Builder(owner.getActivity()).setTitle(R.string.dialog_error_title)
                        .setMessage(R.string.dialog_error_loading).setPositiveButton(R.string.dialog_button_retry, (dialog, which) -> {
                            // Retry only when an app id is set
                            if (owner.appId != null) {
                                owner.showLoading();
                                ApiClient.peekInstance().loadApp(owner.appId, owner.getActivity(), owner.appCallback);
                            }
                }).setNegativeButton(android.R.string.cancel, (dialog, which) -> owner.getActivity().finish()).setCancelable(false);
                owner.app = AppList.getInstance().getApp(owner.appId);
                // With a cached app, its content is shown as on success. The negative button is
                // replaced by a browse-offline button that only closes the dialog, so the user can
                // keep the cached app.
                if (owner.app != null) {
                    owner.app.configureTheme((ToolbarHost) owner.getActivity());
                    owner.updateUi();
                    owner.showContentById(owner.appId);
                    builder.setNegativeButton(R.string.dialog_browse_offline, (dialog, which) -> {});
                } else {
                    owner.infoText.setVisibility(View.VISIBLE);
                    owner.infoText.setText(R.string.dialog_button_retry);
                    // Without a cached app, the info text becomes a retry tap target. Its listener
                    // removes itself after the first tap, so each failure gives exactly one retry.
                    owner.infoText.setOnClickListener(v -> {
                        owner.showLoading();
                        ApiClient.peekInstance().loadApp(owner.appId, owner.getActivity(), owner.appCallback);
                        owner.infoText.setOnClickListener(null);
                    });
                }
            } else if (e.getMessage().equals("SERVER_LOAD_APP_NOT_PARENT")) {
                owner.infoText.setVisibility(View.VISIBLE);
                owner.infoText.setText(R.string.dialog_app_not_parent);
                builder = new AlertDialog.Builder(owner.getActivity()).setTitle(R.string.dialog_error_title)
                        .setMessage(R.string.dialog_app_not_parent_question).setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // The app is opened in a browser at baseUrl followed directly by the
                            // app id.
                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiClient.baseUrl + owner.appId));
                            owner.startActivity(it);
                }).setNegativeButton(android.R.string.no, (dialog, which) -> {
                    // Only dismisses the dialog
                });
            } else if (e.getMessage().equals("SERVER_LOAD_CONTENT_NOT_EXISTS")) {
                owner.infoText.setVisibility(View.VISIBLE);
                owner.infoText.setText(R.string.dialog_content_not_exists);
                builder = new AlertDialog.Builder(owner.getActivity()).setTitle(R.string.dialog_error_title).setMessage(R.string.dialog_content_not_exists)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // Only dismisses the dialog
                        });
            } else {
                // Any other message returns without a dialog. The loading dialog is already gone,
                // and the UI stays as it was.
                return;
            }
        } else { //e == null
            if (app != null) {
                owner.app = app;
                owner.app.configureTheme((ToolbarHost) owner.getActivity());
                // On success, the title, public id and main activity group id travel in an
                // "APP_WILL_SHOW" intent before the UI is updated.
                Intent intent = new Intent("APP_WILL_SHOW");
                intent.putExtra("APP_WILL_SHOW_TITLE", owner.app.getTitle());
                intent.putExtra("APP_WILL_SHOW_PUBLIC_ID", owner.app.getPublicId());
                intent.putExtra("APP_WILL_SHOW_ACTIVITY", owner.app.getMainActivity().getId());
                LocalBroadcastManager.getInstance(owner.getActivity()).sendBroadcast(intent);
                owner.updateUi();
                // Returns before builder.show, since success raises no dialog.
                owner.showContentById(owner.appId);
                return;
            } else { //app is null
                // A completed load with neither an error nor an app is reported like missing
                // content.
                owner.infoText.setVisibility(View.VISIBLE);
                owner.infoText.setText(R.string.dialog_content_not_exists);
                builder = new AlertDialog.Builder(owner.getActivity()).setTitle(R.string.dialog_error_title).setMessage(R.string.dialog_content_not_exists)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // Only dismisses the dialog
                        });
            }
        }
        builder.show();
    }

}
