/*
 * Stand-in for the multi-select spinner widget the contact form names (no served library has it):
 * a Spinner whose tap opens a multi-choice list. It keeps the selection, shows it joined by commas,
 * and refuses a pick past the maximum, telling its listener.
 */
package b.e.a.g;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiSpinner extends Spinner {

    public interface SelectionListener {
        void onMaxSelectionReached(int max);
    }

    private List<String> items = Collections.emptyList();
    private boolean[] selected = new boolean[0];
    private int maxSelection = Integer.MAX_VALUE;
    private SelectionListener listener;
    private AlertDialog dialog;

    public MultiSpinner(Context context) {
        super(context, MODE_DIALOG);
        showSelection();
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        this.selected = new boolean[items.size()];
        showSelection();
    }

    public void setMaxSelection(int max, SelectionListener listener) {
        this.maxSelection = max;
        this.listener = listener;
    }

    public List<String> getSelectedStrings() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) result.add(items.get(i));
        }
        return result;
    }

    /** The open list, or null while it is closed. */
    public AlertDialog getDialog() {
        return dialog;
    }

    @Override
    public boolean performClick() {
        dialog = new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new String[0]), selected.clone(), (d, which, isChecked) -> {
                    if (isChecked && getSelectedStrings().size() >= maxSelection) {
                        ((AlertDialog) d).getListView().setItemChecked(which, false);
                        if (listener != null) listener.onMaxSelectionReached(maxSelection);
                        return;
                    }
                    selected[which] = isChecked;
                    showSelection();
                })
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(d -> dialog = null)
                .show();
        return true;
    }

    private void showSelection() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{TextUtils.join(", ", getSelectedStrings())});
        setAdapter(adapter);
    }
}
