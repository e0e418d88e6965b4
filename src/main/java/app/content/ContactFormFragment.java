/*
 * Renders a form described by JSON as a column of views, checks what the user entered and sends
 * it, optionally with a location. create reads the field list and the location settings from the
 * bound data. onCreateView then turns each field into a view, keeps the input controls in
 * fieldViews in form order, and makes a fresh formData and the submit button. A click walks
 * fieldViews to build the ordered "values" array, then shows a validation dialog, asks for
 * location consent, or goes straight to submitForm. submitForm enforces geoRequired and sends
 * formData through ApiClient, so create must run before onCreateView, and onCreateView before any
 * click.
 */
package app.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.cyvibex.smartcity.palamos.R;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.ResourceIds;
import b.e.a.g.MultiSpinner;

import com.cyvibex.core.model.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own submit-button click listener, and as the selection listener for multiselect
 * spinners that are given a maximum.
 */
public class ContactFormFragment extends DetailFragment implements FragmentFactory.Openable, View.OnClickListener, MultiSpinner.SelectionListener{


    /**
     * Field descriptions from the data's "items" array; the "kind" of each entry picks the widget
     * built in onCreateView.
     */
    private JSONArray formItems;
    /**
     * Sent back unchanged as "version" with every submission.
     */
    private String formVersion;
    /**
     * When true, a submit that passes validation first asks whether to attach the location;
     * defaults to false.
     */
    private Boolean geoEnabled;
    /**
     * When true, submitForm refuses to send unless a non-null "geo" entry is present.
     */
    private Boolean geoRequired;
    /**
     * Consent dialog text; an empty value is replaced by the default string on first use and kept
     * from then on.
     */
    private String geoInfoMessage;
    /**
     * Extra reason appended to the location-disabled message; left out when empty.
     */
    private String geoDeclinedMessage;
    /**
     * Holds input controls only, in form order, and the order of "values" follows it; labels,
     * spacers and link rows never go in.
     */
    private List<Object> fieldViews;
    private Button submitButton;
    /**
     * Made once per view creation and reused by each click, so "version" and "values" are
     * overwritten each time while a "geo" entry from an earlier attempt stays.
     */
    private JsonObject formData;
    /**
     * Set only when the user accepts the consent dialog; onDestroy checks it before removing
     * updates.
     */
    LocationManager locationManager;
    /**
     * Package-visible; read when consent is given, and a fix at exactly 0, 0 is treated as no fix.
     */
    Location lastLocation = null;
    /**
     * Created with this fragment and registered for GPS updates when no usable last-known fix
     * exists.
     */
    private final LocationListener locationListener = new LocationCallback(this);

    /**
     * Each option field carries its own "items" array of choice strings, separate from the
     * form-level "items"; entries are read in order with optString.
     */
    private List<String> parseStringItems(JSONObject itemData) {
        JSONArray items = itemData.optJSONArray("items");
        List<String> strings = new ArrayList<>();

        for (int i=0; i<items.length(); i++)
            strings.add(items.optString(i));

        return strings;
    }

    /**
     * bind runs first because the form settings are read from getData() afterwards; missing geo
     * flags default to false and missing messages to empty strings.
     */
    public static ContactFormFragment create(JSONObject content, AppFragment parent) {
        ContactFormFragment frag = new ContactFormFragment();
        frag.bind(content, parent);

        frag.formItems = frag.getData().optJSONArray("items");
        frag.formVersion = frag.getData().optString("version");
        frag.geoEnabled = frag.getData().optBoolean("geoEnabled", false);
        frag.geoRequired = frag.getData().optBoolean("geoRequired", false);
        frag.geoInfoMessage = frag.getData().optString("geoInfoMsg", "");
        frag.geoDeclinedMessage = frag.getData().optString("geoDeclinedMsg", "");
        return frag;
    }

    @Override
    public Boolean isFragment() {
        return true;
    }

    /**
     * Full width with wrapping height; used for the label and note rows.
     */
    private LinearLayout.LayoutParams createFieldParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Nothing to do on open; the form is built in onCreateView.
     */
    @Override
    public void open(Activity activity) {}

    /**
     * Checks each control in fieldViews in order and collects values for the ones that pass, then
     * picks one outcome: mandatory-error dialog, minimum-selection dialog, location consent
     * dialog, or direct submit.
     */
    @Override
    public void onClick(View v) {
        // Disabled first so repeat taps cannot start a second pass; each error path turns it back
        // on, and on the consent path it stays off until submitForm decides.
        submitButton.setEnabled(false);

        // Only the first failing control gets focus and scroll, so the user lands on the top-most
        // problem.
        boolean hasMandatoryErrors = false;
        JsonArray results = new JsonArray();
        String spinnerError = null;

        // MultiSpinner is tested before Spinner because it is stored in a Spinner variable when
        // built, so it would also match the Spinner branch.
        for (Object control : fieldViews) {
            if (control instanceof EditText) {
                EditText et = (EditText) control;
                String value = et.getText().toString().trim();
                // Every built field view gets the mandatory tag, so this cast unboxes a stored
                // value.
                boolean mandatory = (boolean) et.getTag(IdResources.tag_contact_form_mandatory);
                // Whitespace-only text counts as empty because of the trim.
                if (mandatory && value.equals("")) {
                    et.setError(getString(R.string.contact_form_required_fields));
                    if (!hasMandatoryErrors) {
                        hasMandatoryErrors = true;
                        et.requestFocus();
                        getView().scrollTo(0, et.getTop());
                    }
                } else {
                    et.setError(null);
                    results.add(new JsonPrimitive(value));
                }
            } else if (control instanceof MultiSpinner) {
                MultiSpinner ms = (MultiSpinner)control;
                List<String> selection = ms.getSelectedStrings();
                boolean mandatory = (boolean) ms.getTag(IdResources.tag_contact_form_mandatory);

                // An empty mandatory multiselect gets focus and scroll, with no inline error text.
                if (mandatory && selection.isEmpty()) {
                    if (!hasMandatoryErrors) {
                        hasMandatoryErrors = true;
                        ms.requestFocus();
                        getView().scrollTo(0, ms.getTop());
                    }
                } else {
                    // minSelection defaults to -1, so without it this check never fails. With
                    // minSelection 2 and one choice, 1 < 2 reopens the spinner and the message is
                    // formatted with 2; a non-mandatory list with nothing chosen also fails once a
                    // minimum is set.
                    int minSelection = (int)ms.getTag(IdResources.tag_contact_form_multiselect_min);
                    if (selection.size() < minSelection) {
                        ms.performClick();
                        getView().scrollTo(0, ms.getTop());
                        spinnerError = String.format(getString(R.string.contact_form_spinner_min_error), minSelection);
                    } else {
                        // The chosen strings become one value, e.g. "Red, Blue".
                        String value = TextUtils.join(", ", selection);
                        results.add(new JsonPrimitive(value));
                    }
                }
            } else if (control instanceof Spinner) {
                Spinner s = (Spinner)control;
                // A spinner with no selected item adds nothing to values and raises no error.
                if (s.getSelectedItem() == null) continue;

                String value = s.getSelectedItem().toString().trim();
                boolean mandatory = (boolean) s.getTag(IdResources.tag_contact_form_mandatory);
                // Only an item whose text trims to empty can fail the mandatory check.
                if (mandatory && value.equals("")) {
                    if (!hasMandatoryErrors) {
                        hasMandatoryErrors = true;
                        // performClick opens the choice dialog rather than only moving focus.
                        s.performClick();
                        getView().scrollTo(0, s.getTop());
                    }
                } else
                    results.add(new JsonPrimitive(value));
            } else if (control instanceof ImageView) {
                // Image fields always contribute an empty array at their position.
                results.add(new JsonArray());
            } else if (control instanceof CheckBox) {
                CheckBox cb = (CheckBox)control;
                boolean mandatory = (boolean) cb.getTag(IdResources.tag_contact_form_mandatory);
                if (mandatory && !cb.isChecked()) {
                    cb.setError(getString(R.string.contact_form_required_fields));
                    if (!hasMandatoryErrors) {
                        hasMandatoryErrors = true;
                        cb.requestFocus();
                        getView().scrollTo(0, cb.getTop());
                    }
                } else {
                    cb.setError(null);
                    // The checked state itself is the value, so an optional unchecked box sends
                    // false.
                    results.add(new JsonPrimitive(cb.isChecked()));
                }
            }
        }

        // Written even when validation fails; JsonObject.add replaces any earlier entry of the
        // same name.
        formData.add("version", new JsonPrimitive(formVersion));
        formData.add("values", results);

        AlertDialog.Builder adb;
        // Mandatory errors take priority; the minimum-selection message appears only when every
        // mandatory field is filled.
        if (hasMandatoryErrors) {
            submitButton.setEnabled(true);

            adb = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.contact_form_required_fields)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        } else if (spinnerError != null) {
            submitButton.setEnabled(true);

            adb = new AlertDialog.Builder(getActivity())
                    .setMessage(spinnerError)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        } else if (geoEnabled) {
            // Empty means no custom consent text was configured.
            if (geoInfoMessage.isEmpty())
                geoInfoMessage = getString(R.string.contact_form_geo_confirm);

            adb = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.contact_form_geo_confirm_title)
                    .setMessage(geoInfoMessage)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // Kept in the field so onDestroy can remove any updates requested here.
                        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        Criteria criteria = new Criteria();
                        // Default Criteria with enabledOnly true, so this is null when no provider
                        // is enabled.
                        String provider = locationManager.getBestProvider(criteria, true);

                        // The && binds before ||, so the block runs with an enabled provider other
                        // than passive, or with any fix already held. When it is skipped no "geo"
                        // key is added, which submitForm reports as location disabled; when it
                        // runs without a fix "geo" becomes JSON null, reported as location
                        // unavailable.
                        if (provider != null && !provider.equals(LocationManager.PASSIVE_PROVIDER) || lastLocation != null) {
                            // Without a provider, only the fix already held is used.
                            Location loc = provider != null ? locationManager.getLastKnownLocation(provider) : null;
                            // A fix at 0, 0 does not count. Without a fix, GPS updates start (at
                            // least 5000 ms and 100 m apart) and the form goes out with whatever
                            // lastLocation already holds.
                            if (loc == null ||
                                    (loc.getLatitude() == 0 &&
                                    loc.getLongitude() == 0)) {
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 100, locationListener);
                            } else
                                lastLocation = loc;

                            if (lastLocation == null ||
                                    (lastLocation.getLatitude() == 0 &&
                                    lastLocation.getLongitude() == 0)) {
                                // Gson stores a null element as JsonNull, so has("geo") is true
                                // and submitForm shows the unable-to-locate message.
                                formData.add("geo", (JsonElement) null);
                            } else {
                                JsonObject geoData = new JsonObject();
                                geoData.addProperty("lat", lastLocation.getLatitude());
                                geoData.addProperty("lon", lastLocation.getLongitude());
                                formData.add("geo", geoData);
                            }
                        }

                        // Runs even when the block above was skipped; geoRequired is enforced
                        // inside submitForm.
                        submitForm();
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> submitForm());
        } else {
            // Nothing to confirm, so the form goes out at once; the return skips adb.show, since
            // adb was never assigned on this path.
            submitForm();
            return;
        }

        adb.show();
    }

    private void submitForm() {
        // An absent "geo" means the user said no or there was no provider and no held fix; JSON
        // null means consent was given but no usable fix came. Both stop the send when geoRequired
        // is set.
        if (geoRequired && (!formData.has("geo") || formData.get("geo").isJsonNull())) {
            submitButton.setEnabled(true);

            String message;
            if (formData.has("geo")) {
                message = getString(R.string.contact_form_geo_unable);
            } else {
                message = getString(R.string.contact_form_geo_disabled);
                // The message is built as disabled text, then the "why" heading and the declined
                // reason if one is set, then the enable hint, separated by blank lines.
                if (!geoDeclinedMessage.isEmpty()) {
                    message += "\n\n";
                    message += getString(R.string.contact_form_geo_why);
                    message += "\n\n";
                    message += geoDeclinedMessage;
                }

                message += "\n\n";
                message += getString(R.string.contact_form_geo_enable);
            }

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.contact_form_geo_services_title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (d,w)->{})
                    .show();

            return;
        }

        // The callback clears the loading indicator first, on success and on failure.
        getListener().showLoading();

        JsonObject contactForm = new JsonObject();
        // Form data goes under the content's "id", giving {id: {version, values, geo}}.
        contactForm.add(getContent().optString("id"), formData);

        ApiClient.peekInstance().sendForm(contactForm, getActivity(), (error,result)-> {
            getListener().dismissLoading();

            AlertDialog.Builder adb;
            // On success the button stays disabled, and OK leaves the form by popping the back
            // stack.
            if (result) {
                adb = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.contact_form_sent)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> getFragmentManager().popBackStack());
            } else {
                submitButton.setEnabled(true);
                // A null error falls back to the generic message; otherwise the error's own
                // message is shown.
                String errorMessage = error == null ? getString(R.string.contact_form_error) : error.getMessage();
                adb = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.contact_form_error_title)
                        .setMessage(errorMessage)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> submitButton.setEnabled(true));
            }

            adb.show();
        });
    }

    /**
     * Builds one view per field description, in order, into the layout's column, followed by the
     * submit button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutResources.fragment_contact_form, container, false);

        LinearLayout ll = v.findViewById(IdResources.linearLayout);
        // Recreated on each view creation, so controls and data gathered for an earlier view are
        // dropped.
        fieldViews = new ArrayList<>();
        formData = new JsonObject();

        for (int i=0; i<formItems.length(); i++) {
            JSONObject field = formItems.optJSONObject(i);

            String kind = field.optString("kind");
            // Read for every kind and stored as a tag on the resulting view, which onClick
            // unboxes.
            boolean mandatory = field.optBoolean("mandatory");
            View fieldView = null;

            // Unknown kinds reach default and produce no view.
            switch (kind) {
                // A spacer 10dp high; without "line" the spacer itself is the field view.
                case "p":
                    FrameLayout fl = new FrameLayout(getActivity());
                    fieldView = fl;
                    fl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp10)));

                    boolean line = field.optBoolean("line");
                    // With a line, the 10dp spacer is added right away, and the 1px line becomes
                    // the field view. The line is what gets tagged and appended after the spacer.
                    if (line) {
                        ll.addView(fl);
                        FrameLayout fls = new FrameLayout(getActivity());
                        fieldView = fls;
                        fls.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        fls.setAlpha(0.3f);
                        getListener().getApp().getTheme().styleSeparator(fls);
                    }

                    break;
                // Multi-line free text with sentence capitalisation and at least 3 lines; the hint
                // gets the optional marker when the field is not mandatory.
                case "t":
                    EditText et = new EditText(getActivity());
                    fieldView = et;
                    et.setHint(field.optString("title"));

                    if (!field.optBoolean("mandatory", false)) {
                        et.setHint(et.getHint() + " (" + getString(R.string.contact_opt) + ")");
                    }
                    et.setAutoLinkMask(0);
                    et.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                            | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    et.setMinLines(3);
                    et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                    fieldViews.add(et);

                    LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    etParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.dp6),
                            0, getResources().getDimensionPixelOffset(R.dimen.dp6));

                    et.setLayoutParams(etParams);

                    // setBackground needs Jelly Bean or later, so older versions use the
                    // deprecated setter.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        et.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceIds.form_item_background));
                    else
                        et.setBackground(getActivity().getResources().getDrawable(ResourceIds.form_item_background));

                    getListener().getApp().getTheme().styleEditText(et);
                    break;
                // A checkbox that starts from the item's "checked" value, false if absent.
                case "y":
                    CheckBox cb = new CheckBox(getActivity());
                    fieldView = cb;
                    cb.setText(field.optString("title"));
                    cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    cb.setChecked(field.optBoolean("checked"));

                    fieldViews.add(cb);

                    LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    cbParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.dp6),
                            0, getResources().getDimensionPixelOffset(R.dimen.dp6));

                    cb.setLayoutParams(cbParams);

                    getListener().getApp().getTheme().styleCheckBox(cb);
                    break;
                // Single-line text, otherwise set up like the multi-line kind.
                case "s":
                    EditText et2 = new EditText(getActivity());
                    fieldView = et2;
                    et2.setHint(field.optString("title"));

                    if (!field.optBoolean("mandatory", false)) {
                        et2.setHint(et2.getHint() + " (" + getString(R.string.contact_opt) + ")");
                    }

                    et2.setAutoLinkMask(0);
                    et2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    et2.setSingleLine();

                    fieldViews.add(et2);

                    LinearLayout.LayoutParams et2Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    et2Params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.dp6),
                            0, getResources().getDimensionPixelOffset(R.dimen.dp6));

                    et2.setLayoutParams(et2Params);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        et2.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceIds.form_item_background));
                    else
                        et2.setBackground(getActivity().getResources().getDrawable(ResourceIds.form_item_background));

                    getListener().getApp().getTheme().styleEditText(et2);
                    break;
                // A choice field: a MultiSpinner when "multiselect" is true, else a dialog-mode
                // Spinner, with choices from the item's own "items" array.
                case "o":
                    Spinner s;
                    if (field.optBoolean("multiselect")) {
                        MultiSpinner ms = new MultiSpinner(getActivity());
                        s = ms;
                        fieldView = ms;
                        ms.setItems(parseStringItems(field));
                        // The minimum is kept in a tag so onClick can read it back.
                        ms.setTag(IdResources.tag_contact_form_multiselect_min, field.optInt("minSelection", -1));
                        int maxSelection = field.optInt("maxSelection", -1);
                        // Only a maximum of 1 or more is enforced, and this fragment is told when
                        // it is reached.
                        if (maxSelection >= 1)
                            ms.setMaxSelection(maxSelection, this);
                    } else {
                        s = new Spinner(getActivity(), Spinner.MODE_DIALOG);
                        fieldView = s;
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                android.R.layout.simple_spinner_dropdown_item, parseStringItems(field));
                        s.setAdapter(adapter);
                    }

                    // A missing or negative defSelection keeps the spinner's default selection.
                    if (field.optInt("defSelection", -1) >= 0)
                        s.setSelection(field.optInt("defSelection"));

                    fieldViews.add(fieldView);

                    // Fixed 30dp height at full width.
                    fieldView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp30)));

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        fieldView.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceIds.form_item_background));
                    else
                        fieldView.setBackground(getActivity().getResources().getDrawable(ResourceIds.form_item_background));

                    getListener().getApp().getTheme().styleSpinner(s);
                    break;
                // Section label; display only, never added to fieldViews.
                case "l":
                    TextView tv = new TextView(getActivity());
                    fieldView = tv;
                    tv.setText(field.optString("title"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv.setAutoLinkMask(0);

                    LinearLayout.LayoutParams tvParams = createFieldParams();
                    tvParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.dp20),
                            0, getResources().getDimensionPixelOffset(R.dimen.dp10));

                    tv.setLayoutParams(tvParams);
                    getListener().getApp().getTheme().styleLabelText(tv);
                    break;
                case "i":
                    // image fields are only placeholders in the submitted values, never shown
                    fieldViews.add(new ImageView(getActivity()));
                    break;
                // Small centred note text at 10sp; display only.
                case "h":
                    TextView tvo = new TextView(getActivity());
                    fieldView = tvo;
                    tvo.setText(field.optString("title"));
                    tvo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tvo.setAutoLinkMask(0);
                    tvo.setGravity(Gravity.CENTER_HORIZONTAL);

                    LinearLayout.LayoutParams tvoParams = createFieldParams();
                    tvoParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.dp20),
                            0, getResources().getDimensionPixelOffset(R.dimen.dp20));

                    tvo.setLayoutParams(tvoParams);
                    getListener().getApp().getTheme().styleLabelText(tvo);
                    break;
                // Link row: a label with an icon whose tap opens the content named by "link".
                case "b":
                    TextView btn = new TextView(getActivity());
                    fieldView = btn;
                    btn.setText(field.optString("title"));
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    btn.setAutoLinkMask(0);
                    btn.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.ic_form_link, 0, 0, 0);
                    btn.setCompoundDrawablePadding(15);
                    // The link is stored in a tag and read back from the tapped view.
                    btn.setTag(IdResources.tag_contact_form_button_link, field.optString("link"));
                    btn.setOnClickListener((view)-> getListener().showContentById((String)view.getTag(IdResources.tag_contact_form_button_link)));

                    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    btnParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.dp6), getResources().getDimensionPixelOffset(R.dimen.dp6),
                            0, getResources().getDimensionPixelOffset(R.dimen.dp6));

                    btn.setLayoutParams(btnParams);
                    getListener().getApp().getTheme().styleLabel(btn);
                    break;
                default:
                    break;
            }

            // Null for images and unknown kinds, so those add nothing to the layout and get no
            // tag.
            if (fieldView != null) {
                fieldView.setTag(IdResources.tag_contact_form_mandatory, mandatory);
                ll.addView(fieldView);
            }
        }

        // Created after every field, so it is always the last view in the column.
        submitButton = new Button(getActivity(), null, R.style.Theme_AppCompat);
        submitButton.setText(R.string.contact_form_submit_button);
        submitButton.setGravity(Gravity.CENTER_HORIZONTAL);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.dp10),
                0, getResources().getDimensionPixelOffset(R.dimen.dp20));

        btnParams.gravity = Gravity.CENTER_HORIZONTAL;
        submitButton.setLayoutParams(btnParams);
        // Taps go to onClick above.
        submitButton.setOnClickListener(this);

        getListener().getApp().getTheme().styleButton(submitButton);

        ll.addView(submitButton);
        return v;
    }

    /**
     * Removes GPS updates only when the consent path created the manager, and does so before the
     * base class tears down.
     */
    @Override
    public void onDestroy() {
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Called by multiselect spinners that were given a maximum; the limit is formatted into the
     * message, e.g. 3.
     */
    @Override
    public void onMaxSelectionReached(int max) {
        new AlertDialog.Builder(getActivity())
                .setMessage(String.format(getString(R.string.contact_form_spinner_max_error), max))
                .setPositiveButton(android.R.string.ok, (d,w)->d.dismiss())
                .show();
    }
}
