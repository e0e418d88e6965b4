/*
 * Drives a form for reporting an incidence: the user picks a type, places it on a map or types an
 * address, adds notes, up to three photos and contact details, then sends it through
 * IncidenceClient. Work with the server is asynchronous: loadTypes and createIncidence are fired
 * off, and their outcomes come back as local broadcasts handled by receivers registered in
 * onResume and unregistered in onPause. Photo, gallery and map results arrive in onActivityResult
 * under request codes 0, 1 and 2. Each of these paths updates the shared coordinates, the photo
 * button tags and readyToSend. The send menu action validates all of that state in a fixed order
 * before building an Incidence.
 */
package com.belrenia.core.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.cyvibex.smartcity.palamos.R;
import app.incidence.AppBootstrap;
import app.incidence.CityConfig;
import app.incidence.Incidence;
import app.incidence.IncidencePreferences;
import app.incidence.IncidenceClient;
import app.incidence.ToolbarStyler;
import app.incidence.location.LocationValidator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pixplicity.easyprefs.library.Prefs;
import lib.startup.core.hook.StartupHook;

import com.devspark.robototextview.widget.RobotoEditText;
import com.devspark.robototextview.widget.RobotoTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also acts as the click listener for the three photo buttons, so onClick here only ever receives
 * one of those buttons.
 */
public class IncidenceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the three photo slots in display order. A button's tag is the URI string of its
     * attached photo, and a null tag marks the slot as empty.
     */
    private ArrayList<ImageButton> photoButtons = new ArrayList<>();

    private String photoUri;
    /**
     * Coordinates last read from a photo's EXIF data. They only replace the report location if the
     * user accepts the prompt in readPhotoLocation.
     */
    private Double photoLatitude = 0.0;
    private Double photoLongitude = 0.0;
    /**
     * Location sent with the incidence. The code treats 0.0 as "not set yet": the first map fix
     * only applies while latitude is 0, and sending needs a non-zero pair or an address.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;

    /**
     * Recomputed by updateSendState. It is true only when a type is chosen and there is at least
     * one photo or some note text.
     */
    private Boolean readyToSend = false;

    Spinner typeSpinner;
    /**
     * While this is null or empty, loadTypesIfNeeded asks the server for types again.
     */
    List<JsonObject> incidenceTypes;
    JsonObject incidenceType;
    /**
     * Stays null until AppBootstrap reports ready. Until then no contact field is treated as
     * required and the map is not centred on the configured city.
     */
    private CityConfig formConfig;

    private RobotoEditText nameEditText;
    private RobotoEditText emailEditText;
    private RobotoEditText phoneEditText;
    private RobotoEditText notesEditText;
    private RobotoEditText addressEditText;

    Button retryButton;

    ProgressDialog loadingDialog;
    ProgressDialog sendingDialog;

    private MapFragment mapFragment;
    private GoogleMap googleMap;
    private ProgressBar mapProgressBar;
    private Button openMapButton;

    /**
     * Builds the form in an empty state and starts the asynchronous setup. The setup covers
     * bootstrap config, the location permission or provider check, and prefilled contact fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the hook is attached before the activity base class does
        // its own setup.
        StartupHook.attach(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incidence);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ToolbarStyler.style(this, toolbar);

        // Tint titles and icons with the session color
        RobotoTextView typeTitle = (RobotoTextView)findViewById(R.id.typeTitle);
        // Each title and placeholder icon uses the color of the current IncidenceClient session.
        typeTitle.setTextColor(IncidenceClient.getInstance().getSession().getColor());

        RobotoTextView mapTitle = (RobotoTextView)findViewById(R.id.mapTitle);
        mapTitle.setTextColor(IncidenceClient.getInstance().getSession().getColor());

        RobotoTextView detailsTitle = (RobotoTextView)findViewById(R.id.detailsTitle);
        detailsTitle.setTextColor(IncidenceClient.getInstance().getSession().getColor());

        RobotoTextView optionalTitle = (RobotoTextView)findViewById(R.id.optionalTitle);
        optionalTitle.setTextColor(IncidenceClient.getInstance().getSession().getColor());

        ImageView imageViewNoMap = (ImageView)findViewById(R.id.imageViewNoMap);
        imageViewNoMap.setColorFilter(IncidenceClient.getInstance().getSession().getColor());

        ImageView imageViewNoPhoto = (ImageView)findViewById(R.id.imageViewNoPhoto);
        imageViewNoPhoto.setColorFilter(IncidenceClient.getInstance().getSession().getColor());

        /**
         * Init App Bootstrap and apply the form configuration when ready.
         */
        AppBootstrap.start(this, null, (throwable, ready) -> {
            // The callback changes the form only on success. On failure formConfig stays null, and
            // validation then requires no contact field.
            if (ready) {
                formConfig = IncidencePreferences.getInstance().getCityConfig();

                // Keep only the left drawable on optional fields
                if (!formConfig.isNameRequired()) {
                    // Index 0 of getCompoundDrawables is the left drawable, so passing nulls for
                    // the rest strips the other three drawables from fields the config does not
                    // require.
                    nameEditText.setCompoundDrawables(nameEditText.getCompoundDrawables()[0], null, null, null);
                }
                if (!formConfig.isEmailRequired()) {
                    emailEditText.setCompoundDrawables(emailEditText.getCompoundDrawables()[0], null, null, null);
                }
                if (!formConfig.isPhoneRequired()) {
                    phoneEditText.setCompoundDrawables(phoneEditText.getCompoundDrawables()[0], null, null, null);
                }
            }
        });

        // Preselect type
        if (getIntent().getSerializableExtra("TYPE") != null) {
            // The "TYPE" extra is turned into a string and parsed as a JSON object. A string that
            // is not a JSON object makes getAsJsonObject throw here.
            JsonParser deserializer = new JsonParser();
            incidenceType = deserializer.parse(getIntent().getSerializableExtra("TYPE").toString()).getAsJsonObject();
        }

        // Type spinner (empty)
        typeSpinner = (Spinner)findViewById(R.id.spinnertype);
        typeSpinner.setPrompt(getText(R.string.layout_incidence_type));

        // On change type event handler
        typeSpinner.setOnItemSelectedListener(new TypeSelectedListener(this));

        // On touch list of types
        typeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below lets the spinner still open normally. On finger-up with no
                // types loaded, a load is started as well, so a failed earlier load can be retried
                // just by tapping.
                if (event.getAction() == MotionEvent.ACTION_UP && (incidenceTypes == null || incidenceTypes.size() == 0)) {
                    loadTypesIfNeeded();
                }
                return false;
            }
        });

        /**
         * Base form fields
         */
        nameEditText = (RobotoEditText)findViewById(R.id.editTextName);
        emailEditText = (RobotoEditText)findViewById(R.id.editTextEmail);
        phoneEditText = (RobotoEditText)findViewById(R.id.editTextPhone);
        notesEditText = (RobotoEditText)findViewById(R.id.editTextNotes);
        addressEditText = (RobotoEditText)findViewById(R.id.editTextAddress);

        /**
         * On change user notes event handler.
         * Update send state
         */
        notesEditText.addTextChangedListener(new NotesTextWatcher(this));

        /**
         * Three form photo images
         */
        // collect photos
        this.photoButtons.add((ImageButton)findViewById(R.id.imageButton1));
        // The list order sets the fill order: onActivityResult fills the first empty slot in this
        // list.
        this.photoButtons.add((ImageButton)findViewById(R.id.imageButton2));
        this.photoButtons.add((ImageButton)findViewById(R.id.imageButton3));

        // Every slot starts hidden and empty, and then only the first is shown. The photo logic
        // relies on this: the visible empty button is always the next free slot.
        retryButton = (Button)findViewById(R.id.buttonRetry);
        // Visibility based on state and count for each photo button
        for (ImageButton photoButton : this.photoButtons) {
            // click foto element
            photoButton.setOnClickListener(this);
            // set visibilty
            photoButton.setVisibility(View.GONE);
            // set tag null
            photoButton.setTag(null);
        }

        // show first button
        this.photoButtons.get(0).setVisibility(View.VISIBLE);

        /**
         * Sending incidence alert dialog
         */
        sendingDialog = new ProgressDialog(this);
        // Horizontal progress from 0 to 100. A null number format hides the "n/100" text. It
        // cannot be cancelled, so the user cannot back out while createIncidence is running.
        sendingDialog.setTitle(R.string.incidence_sending);
        sendingDialog.setMax(100);
        sendingDialog.setProgressNumberFormat(null);
        sendingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        sendingDialog.setCancelable(false);

        /**
         * Loading types dialog
         */
        loadingDialog = new ProgressDialog(this);
        // Indeterminate and cancellable, shown by loadTypesIfNeeded while types are requested.
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);

        /**
         * Init Google Maps
         */
        mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        mapProgressBar = (ProgressBar)findViewById(R.id.progressBarMap);
        openMapButton = (Button) findViewById(R.id.buttonOpenMap);

        // Thanks to the SDK check, requestPermissions is only reached on Android M and above,
        // where runtime permissions exist. The grant comes back in onRequestPermissionsResult
        // under request code 1.
        if (hasLocationPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkLocationProviders();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        /**
         * Load default field values with user preferences
         */
        emailEditText.setText(Prefs.getString("PREFS_EMAIL", ""));
        // Prefills contact fields from what the last successful send stored, defaulting to empty
        // text.
        nameEditText.setText(Prefs.getString("PREFS_NAME", ""));
        phoneEditText.setText(Prefs.getString("PREFS_PHONE", ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.incidence, menu);
        // The menu holds the send action that onOptionsItemSelected handles.
        return true;
    }

    /**
     * Send runs checks in this order: type chosen, LocationValidator, location or address present,
     * readyToSend, then contact fields. Each failing branch except the validator and the contact
     * checks only prepares an explanatory dialog, and the dialog is shown at the shared tail of
     * the method.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_send) {
            AlertDialog.Builder builder;
            DialogInterface.OnClickListener onClickListener;

            // Check if incidence select type or content
            if (this.incidenceType == null) {
                // Note try to send without type
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.incidence_fields_required);
                builder.setMessage(R.string.incidences_fields_required_message_type);
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        // After the user acknowledges the missing type, the spinner is opened for
                        // them.
                        typeSpinner.performClick();
                    }
                };
            } else {
                // When the validator rejects the coordinates, the method returns without a dialog
                // from here, leaving any feedback to the validator.
                if (!LocationValidator.validate(latitude, longitude, this)) {
                    return true;
                }

                // A zero latitude and longitude means no location was ever set. An address typed
                // by hand is accepted instead.
                if (latitude == 0 && longitude == 0 && addressEditText.getText().toString().isEmpty()) {
                    // Note without location data
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.incidence_fields_required);
                    builder.setMessage(R.string.incidences_fields_required_message_address);
                    onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    };
                } else {
                    if (this.readyToSend) {
                        // Photos
                        ArrayList<String> photos = new ArrayList<>();
                        // Collects the URI strings of the filled slots in button order, for
                        // example two filled slots give a two-element list.
                        for (ImageButton photoButton : this.photoButtons) {
                            if (photoButton.getTag() != null) {
                                photos.add((String) photoButton.getTag());
                            }
                        }
                        // Fields validations. Until the form settings arrive, no contact field is
                        // required.
                        Boolean canSend = true;

                        // Validate required name
                        if (formConfig != null && formConfig.isNameRequired()) {
                            // Each check below runs even when an earlier one failed, so several
                            // error broadcasts can go out for one tap. They are received by the
                            // receivers registered in onResume.
                            String name = nameEditText.getText().toString().trim();
                            if (name.equals("")) {
                                canSend = false;
                                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NAME"));
                            }
                        }
                        // Validate required email
                        if (formConfig != null && formConfig.isEmailRequired()) {
                            String email = emailEditText.getText().toString().trim();
                            if (email.equals("")) {
                                canSend = false;
                                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SERVER_SEND_INCIDENCE_ERROR_REQUIRED_EMAIL"));
                            }
                        }
                        // Validate required phone
                        if (formConfig != null && formConfig.isPhoneRequired()) {
                            String phone = phoneEditText.getText().toString().trim();
                            if (phone.equals("")) {
                                canSend = false;
                                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SERVER_SEND_INCIDENCE_ERROR_REQUIRED_PHONE"));
                            }
                        }

                        // Validate if a valid email is setted
                        if (emailEditText.getText().toString().trim().length() > 0 && !emailEditText.getText().toString().trim().contains("@")) {
                            // Missing email
                            canSend = false;
                            // Only checks that a non-empty email contains "@". For example "abc"
                            // is rejected, while "a@" and an empty field pass this check.
                            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SERVER_SEND_INCIDENCE_ERROR_INVALID_EMAIL"));
                        }


                        // We can send data
                        if (canSend) {
                            // Values are taken untrimmed for the report, even though the checks
                            // above trimmed them.
                            String email = emailEditText.getText().toString();
                            String name = nameEditText.getText().toString();
                            String phone = phoneEditText.getText().toString();

                            // Store email and name on user preferences
                            if (!email.isEmpty()) {
                                // Only non-empty values overwrite the stored ones, so clearing a
                                // field does not erase what is saved.
                                Prefs.putString("PREFS_EMAIL", email);
                            }
                            if (!name.isEmpty()) {
                                Prefs.putString("PREFS_NAME", name);
                            }
                            if (!phone.isEmpty()) {
                                Prefs.putString("PREFS_PHONE", phone);
                            }

                            // Create incidence
                            Incidence incidence = new Incidence(
                                    this.incidenceType, latitude, longitude,
                                    name, email, phone, notesEditText.getText().toString(), addressEditText.getText().toString(),
                                    photos
                            );

                            // Send incidence and show alert dialog
                            sendingDialog.show();
                            // The result is not returned here. It arrives as
                            // SERVER_DID_SEND_INCIDENCE, SERVER_SEND_INCIDENCE_ERROR or related
                            // broadcasts, and progress arrives as SERVER_SENDING_INCIDENCE_STATUS.
                            IncidenceClient.getInstance().createIncidence(incidence);
                        }

                        // All done, exit
                        return true;
                    } else {
                        // Note required fields
                        builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.incidence_fields_required);
                        builder.setMessage(R.string.incidences_fields_required_message);
                        onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        };
                    }
                }
            }

            // Reached only from the three dialog branches, and each of them assigns both builder
            // and onClickListener.
            builder.setPositiveButton(android.R.string.ok, onClickListener);
            builder.show();

            return true;
        } else if (id == android.R.id.home) {
            // Goes back to the parent activity declared for this screen in the manifest.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes every registration made in onResume, so broadcasts sent while the screen is paused
     * are not delivered to it.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Unregister broadcast receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendSuccessReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendErrorReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(invalidEmailReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(requiredFieldReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(photoErrorReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendingStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(typesLoadedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(typesErrorReceiver);
    }

    /**
     * Request code 1 is the location request from onCreate and code 2 is the camera request from
     * the photo chooser. The two namespaces are separate from the onActivityResult codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Location permission granted
        if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The map may not exist yet at this point, and enableMyLocation does nothing until it
            // does. initMap then enables the location layer once the map arrives.
            checkLocationProviders();
            enableMyLocation();
        } else  if (requestCode == 2) {
            // Camera permission granted
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                // The indexes follow the order requested in onClick: 0 is CAMERA and 1 is
                // WRITE_EXTERNAL_STORAGE. Both are needed, since the photo is written to public
                // storage.
                dispatchTakePicture();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.incidence_camera_permission)
                        .setMessage(R.string.incidence_camera_permission_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Receivers are registered here rather than in onCreate so they pair with the unregistering in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Register broadcast receivers for incidences
        LocalBroadcastManager.getInstance(this).registerReceiver(sendSuccessReceiver, new IntentFilter("SERVER_DID_SEND_INCIDENCE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(sendErrorReceiver, new IntentFilter("SERVER_SEND_INCIDENCE_ERROR"));
        LocalBroadcastManager.getInstance(this).registerReceiver(invalidEmailReceiver, new IntentFilter("SERVER_SEND_INCIDENCE_ERROR_INVALID_EMAIL"));
        // One receiver instance is registered under three filters, so it gets all three
        // required-field error actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(requiredFieldReceiver, new IntentFilter("SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NAME"));
        LocalBroadcastManager.getInstance(this).registerReceiver(requiredFieldReceiver, new IntentFilter("SERVER_SEND_INCIDENCE_ERROR_REQUIRED_EMAIL"));
        LocalBroadcastManager.getInstance(this).registerReceiver(requiredFieldReceiver, new IntentFilter("SERVER_SEND_INCIDENCE_ERROR_REQUIRED_PHONE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(photoErrorReceiver, new IntentFilter("SERVER_SEND_INCIDENCE_PHOTO_ERROR"));
        LocalBroadcastManager.getInstance(this).registerReceiver(sendingStatusReceiver, new IntentFilter("SERVER_SENDING_INCIDENCE_STATUS"));

        // Register broadcast receivers for types
        LocalBroadcastManager.getInstance(this).registerReceiver(typesLoadedReceiver, new IntentFilter("SERVER_DID_LOAD_TYPES"));
        LocalBroadcastManager.getInstance(this).registerReceiver(typesErrorReceiver, new IntentFilter("SERVER_LOAD_TYPES_ERROR"));

        // Called on every resume, but only sends a request while no types are held.
        loadTypesIfNeeded();

        // Safe to call again on each resume, because initMap only asks for the map while googleMap
        // is still null.
        initMap();
    }

    /**
     * Wired from the layout. It hands the current coordinates to the map picker, which may be 0.0
     * if nothing is set yet. The picked coordinates come back under request code 2.
     */
    public void openMap(View view) {
        Intent intent = new Intent(this, IncidenceMapActivity.class);
        intent.putExtra("CURRENT_LATITUDE", this.latitude);
        intent.putExtra("CURRENT_LONGITUDE", this.longitude);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing, including readyToSend.
        if (resultCode == RESULT_OK) {
            String uri = null;

            // Take photo
            if (requestCode == 0) {
                // The camera writes to the file made by createImageFile and returns no URI of its
                // own, so the remembered photoUri is used.
                uri = this.photoUri;
            }
            // Gallery photo
            else if (requestCode == 1) {
                // A gallery pick returns a content URI in the result data. If it is missing, no
                // slot is filled.
                Uri uriFromIntent = data.getData();
                if (uriFromIntent != null) {
                    uri = uriFromIntent.toString();
                }
            }

            // Add photo to buttons stack
            if ((requestCode == 0 || requestCode == 1) && uri != null) {
                // Read latitude and longitude from selected photo file
                this.readPhotoLocation(uri);

                // Next button firlter
                Boolean isNextButton = false;

                // Fill photo buttons
                for (ImageButton photoButton : this.photoButtons) {
                    // Empty button
                    if (photoButton.getTag() == null) {
                        // The first empty slot takes the photo, and the next empty slot is made
                        // visible so the user can add another. For example, with tags [a, null,
                        // null] the photo goes into slot 2 and slot 3 is shown. If the filled slot
                        // is the last one, no further button appears. With all three filled,
                        // nothing changes.
                        if (isNextButton) {
                            // next button visibility
                            photoButton.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            // Set URI of image to a new free button
                            photoButton.setTag(uri);
                            // Load photo on image button
                            ImageLoader.getInstance().displayImage(uri, photoButton);
                            // Next button
                            isNextButton = true;
                        }
                    }
                }
            }

            // Location from map
            if (requestCode == 2) {
                // Falls back to the current values when the picker omits an extra, so a missing
                // extra never resets the location to zero.
                this.latitude = data.getDoubleExtra("CURRENT_LATITUDE", this.latitude);
                this.longitude = data.getDoubleExtra("CURRENT_LONGITUDE", this.longitude);
                this.updateMapMarker();
            }

            // Check if data is ok to send incidence
            this.updateSendState();
        }
    }

    /**
     * Reads GPS tags from the photo's EXIF data. When the photo has a new non-zero position, it
     * offers that position as the report location. A failure anywhere in this method leaves all
     * location state unchanged.
     */
    private void readPhotoLocation(String uri) {
        try {
            // The photo's URI is resolved to a filesystem path through the media store, because
            // ExifInterface is built from a path here.
            String absPath = this.getRealPathFromUri(this, Uri.parse(uri));
            ExifInterface exifReader = new ExifInterface(absPath);

            String photoLatitudeString = exifReader.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String photoLongitudeString = exifReader.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String photoLatitudeRef = exifReader.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String photoLongitudeRef = exifReader.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            // Stays 0.0 unless all four tags are present, and a zero value blocks the prompt
            // below.
            Double photoLat = 0.0;
            Double photoLon = 0.0;

            // Parse Latitude and Longitude
            if (photoLatitudeString != null && photoLatitudeRef != null && photoLongitudeString != null && photoLongitudeRef != null) {
                // A reference other than "N" or "E" (that is, S or W) negates the value. For
                // example, "41/1,50/1,3000/100" with ref "S" gives -41.8417.
                if (photoLatitudeRef.equals("N")) {
                    photoLat = parseCoordinate(photoLatitudeString);
                } else {
                    photoLat = 0 - parseCoordinate(photoLatitudeString);
                }

                if (photoLongitudeRef.equals("E")) {
                    photoLon = parseCoordinate(photoLongitudeString);
                } else {
                    photoLon = 0 - parseCoordinate(photoLongitudeString);
                }
            }

            // Set location data to IncidenceActivity
            if (photoLat != 0 && photoLon != 0 && !this.photoLatitude.equals(photoLat) && !this.photoLongitude.equals(photoLon)) {
                this.photoLatitude = photoLat;
                this.photoLongitude = photoLon;

                // Show user location on marker
                this.updateMapMarker();

                // Ask the user to use the position from EXIF
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.incidence_geolocation_detected)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                latitude = photoLatitude;
                                longitude = photoLongitude;
                                updateMapMarker();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled
                            }
                        })
                ;
                builder.show();
            }
        } catch (Exception e) {}
    }

    /**
     * Looks up the DATA column (the file path) of the first row that the content resolver returns
     * for the URI. The cursor is closed in every case, including when a lookup throws.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Validate current data and set Send Button enable
     */
    final void updateSendState() {
        // Default false
        this.readyToSend = false;

        // We allow to send by photos
        for (ImageButton photoButton : this.photoButtons) {
            // The checks go from weakest to strongest. Any filled slot is enough, otherwise
            // non-empty notes are, and either way a chosen type is required at the end.
            if (photoButton.getTag() != null) {
                this.readyToSend = true;
                break;
            }
        }

        // We allow to send any message
        if (!this.readyToSend) {
            this.readyToSend = !this.notesEditText.getText().toString().isEmpty();
        }

        // Without incidence type we don't allow to send
        if (this.readyToSend) {
            this.readyToSend = this.incidenceType != null;
        }
    }

    /**
     * Each receiver is built with this activity and only gets broadcasts between onResume and
     * onPause. Being fields, they are the same instances at registration and unregistration.
     */
    private BroadcastReceiver typesLoadedReceiver = new TypesLoadedReceiver(this);

    private BroadcastReceiver typesErrorReceiver = new TypesErrorReceiver(this);

    private BroadcastReceiver sendSuccessReceiver = new IncidenceSentReceiver(this);

    private BroadcastReceiver sendErrorReceiver = new SendErrorReceiver(this);

    private BroadcastReceiver invalidEmailReceiver = new InvalidEmailReceiver(this);

    private BroadcastReceiver requiredFieldReceiver = new IncidenceErrorReceiver(this);

    private BroadcastReceiver photoErrorReceiver = new IncidenceNotifiedReceiver(this);

    private BroadcastReceiver sendingStatusReceiver = new SendingStatusReceiver(this);

    /**
     * Makes an empty JPEG named after the current second in the public Pictures directory.
     * createTempFile adds unique characters between prefix and suffix, so two captures in the same
     * second do not collide.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file URI to read it back after capture
        this.photoUri = "file://" + image.getAbsolutePath();
        return image;
    }

    private boolean hasCameraPermissions() {
        // Below Android M permissions are granted at install time, so this returns true without
        // checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                );
    }

    /**
     * Turns an EXIF rational triple "deg/1,min/1,sec/100" into decimal degrees as d + m/60 +
     * s/3600. For example, "41/1,50/1,3000/100" gives 41 + 50/60 + 30/3600 ≈ 41.8417. Input that
     * lacks three comma-separated fractions throws, and readPhotoLocation catches that.
     */
    private Double parseCoordinate(String coordinate) {
        String[] split = coordinate.split(",", 3);
        String[] split_d = split[0].split("/", 2);
        Double d = Double.valueOf(split_d[0]) / Double.valueOf(split_d[1]);
        String[] split_m = split[1].split("/", 2);
        Double m = Double.valueOf(split_m[0]) / Double.valueOf(split_m[1]);
        String[] split_s = split[2].split("/", 2);
        Double s = Double.valueOf(split_s[0]) / Double.valueOf(split_s[1]);
        return d + m/60 + s/3600;
    }

    private boolean hasLocationPermission() {
        // Always true below Android M. From M on, only fine location counts.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A button with a null tag offers to add a photo, and a tagged button offers to remove its
     * photo.
     */
    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder;

        // Check photo button state
        if (v.getTag() == null) {
            final CharSequence[] items = {getString(R.string.incidence_photo_take), getString(R.string.incidence_photo_gallery) };
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.incidence_add_photo);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Options are matched by their localized text. The cancel branch only matches
                    // if the list contains the cancel string.
                    if (items[item].equals(getString(R.string.incidence_photo_take))) {
                        if (IncidenceActivity.this.hasCameraPermissions()) {
                            IncidenceActivity.this.dispatchTakePicture();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            IncidenceActivity.this.requestPermissions(
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2
                            );
                        }
                    }
                    else if (items[item].equals(getString(R.string.incidence_photo_gallery))) {
                        // The gallery picker returns under request code 1 with a content URI in
                        // its data.
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.incidence_photo_select)), 1);
                    }
                    else if (items[item].equals(getString(android.R.string.cancel))) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            // Remove photo
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.incidence_delete_photo)
                    .setPositiveButton(R.string.incidence_delete_photo_message, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Clear photoButtons tag, image resource, set visibility and tag to null
                            v.setTag(null);
                            ((ImageButton)v).setImageResource(R.drawable.add_photo_button_drawable);

                            // Update buttons visibility
                            Boolean isNextButton = false;

                            // Hides every empty slot and then shows only the first one, so exactly
                            // one add button is visible. For example, removing the photo from slot
                            // 1 of [a, b, null] hides slot 3 and shows slot 1.
                            for (ImageButton photoButton : photoButtons) {
                                if (photoButton.getTag() == null) {
                                    photoButton.setVisibility(View.GONE);
                                    if (!isNextButton) {
                                        isNextButton = true;
                                        photoButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // Removing the last photo can make the form unsendable again unless
                            // notes are present.
                            updateSendState();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }
        builder.show();
    }

    /**
     * Does nothing if no app can handle image capture. If the file cannot be created, it shows an
     * error and does not launch the camera.
     */
    private void dispatchTakePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.incidence_photo_error)
                        .setMessage(R.string.incidence_photo_error_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        FileProvider.getUriForFile(this.getApplicationContext(), this.getApplicationContext().getPackageName() + ".provider", photoFile) :
                        Uri.fromFile(photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result arrives in onActivityResult under request code 0.
                startActivityForResult(takePictureIntent, 0);
            }
        }
    }

    /**
     * Shows the user's location layer only when permission is granted and the map is ready, and
     * hides the built-in my-location and zoom buttons. Calling it before the map exists does
     * nothing.
     */
    private void enableMyLocation() {
        if (hasLocationPermission() && this.googleMap != null) {
            if (hasLocationPermission()) {
                this.googleMap.setMyLocationEnabled(true);
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            }
        }
    }

    private void initMap() {
        // getMapAsync is only requested while no map is held, so repeated onResume calls do not
        // add more listeners.
        if (this.googleMap == null) {
            mapFragment.getMapAsync(map -> {
                googleMap = map;

                if (googleMap != null) {
                    enableMyLocation();

                    googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            // Only the first fix is applied, while latitude is still 0. Later
                            // fixes do not override a location the user picked on the map or
                            // accepted from a photo.
                            if (latitude == 0) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                updateMapMarker();
                                mapProgressBar.setVisibility(View.GONE);
                            }
                        }
                    });

                    // Center map to server configured location
                    if (latitude == 0 && longitude == 0 && formConfig != null) {
                        CameraPosition.Builder builder = new CameraPosition.Builder();
                        builder.target(new LatLng(formConfig.getLatitude(), formConfig.getLongitude()));
                        builder.zoom(12);
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                    }
                }
            });
        }
    }

    /**
     * Restores the open-map button from the "locate manually" look that checkLocationProviders may
     * have set. It then replaces all map markers with one at the report location and moves the
     * camera there at zoom 17. It needs googleMap to be set.
     */
    private void updateMapMarker() {
        // Remove loading button stuff
        openMapButton.setAlpha(1);
        openMapButton.setBackgroundColor(0);
        openMapButton.setText("");

        mapProgressBar.setVisibility(View.GONE);

        googleMap.clear();
        MarkerOptions option = new MarkerOptions();
        option.position(new LatLng(latitude, longitude));
        googleMap.addMarker(option);

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(latitude, longitude));
        builder.zoom(17);
        CameraPosition cameraPosition = builder.build();

        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void checkLocationProviders() {
        final LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_LOW);
        // With enabled providers only, a null result means none is on, and "passive" means only
        // the passive provider is left. In both cases the device cannot fix its own location.
        String provider = locationManager.getBestProvider(criteria, true);

        if (provider == null || provider.equals("passive")) {
            // Disable map and offser open map function
            new AlertDialog.Builder(this)
                    .setTitle(R.string.incidence_location_services)
                    .setMessage(R.string.incidence_location_services_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            // Turns the map overlay into a visible "locate manually" button, so the user can open
            // the map picker instead.
            openMapButton.setText(R.string.incidence_locate_manually);
            openMapButton.setBackgroundColor(Color.WHITE);
            openMapButton.setAlpha(0.8f);
        } else {
            // has a valid location provider or asking for permission
            mapProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests types only while none are held. The answer arrives as SERVER_DID_LOAD_TYPES or
     * SERVER_LOAD_TYPES_ERROR, and those are only received while the screen is resumed.
     */
    private void loadTypesIfNeeded() {
        // Only load while no types are available
        if (incidenceTypes == null || incidenceTypes.size() == 0) {
            loadingDialog.show();
            IncidenceClient.getInstance().loadTypes();
        }
    }
}
