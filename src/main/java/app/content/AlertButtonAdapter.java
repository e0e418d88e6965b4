/*
 * Adapts the owning AlertContent's items array into one Button per entry for the alert's list.
 * Each button shows the item's text. A tap dismisses the dialog and then follows the item's link:
 * the "__CLOSE__" marker finishes the listener's activity, and any other value is passed to
 * showContentById.
 */
package app.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import org.json.JSONObject;

class AlertButtonAdapter extends BaseAdapter {
    final AlertContent owner;
    final Activity activity;
    final AlertDialog dialog;

    AlertButtonAdapter(AlertContent alertContent,
                       Activity alertActivity,
                       AlertDialog alertDialog){
        owner = alertContent;
        activity = alertActivity;
        dialog = alertDialog;
    }

    public int getCount() {
        return owner.items.length();
    }

    public JSONObject getItem(int index) {
        return (JSONObject) owner.items.opt(index);
    }

    public long getItemId(int index) {
        return index;
    }

    /**
     * A new Button is built on every call and the recycled view argument is ignored. The item and
     * the dialog are captured final for the click handler, and an item with no link only closes
     * the dialog.
     */
    public View getView(int index, View view, ViewGroup viewGroup) {
        final JSONObject item = getItem(index);
        Button btn = new Button(activity);
        btn.setText(item.optString("text"));
        final AlertDialog d = dialog;
        btn.setOnClickListener(v -> {
            d.dismiss();
            if (item.has("link")) {
                if (item.optString("link").equals("__CLOSE__")){
                    // If there is no listener, or it has no activity, the close marker only
                    // dismisses the dialog.
                    if (owner.getListener() != null && owner.getListener().getActivity() != null) {
                        owner.getListener().getActivity().finish();
                    }
                }else{
                    owner.getListener().showContentById(item.optString("link"));
                }
            }
        });
        return btn;
    }
}
