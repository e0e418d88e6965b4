/*
 * Sends incident reports, notes and data requests to the report hub through Ion, and reports each
 * outcome as a local broadcast rather than a return value. init must run first: it stores the
 * static context and the session, and the session's owner id goes into every request. buildHash
 * signs report, note and list requests with a time stamp corrected by timeOffset, which
 * updateServerTime refreshes from the Date header of successful non-photo replies. createIncidence
 * posts the report, then passes the returned token to uploadPhotos, which uses currentIncidence
 * and photoIndex to post photos one at a time, each reply supplying the token for the next.
 */
package app.incidence;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import app.incidence.crypto.Cipher;
import app.incidence.crypto.Hasher;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton to access all API calls
 */
public class IncidenceClient {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way in.
     */
    private final static IncidenceClient INSTANCE = new IncidenceClient();
    /**
     * Supplies the single random digit that buildHash adds to each signature.
     */
    private final static SecureRandom RANDOM = new SecureRandom();
    /**
     * Static and set only by init; every Ion call and broadcast reads it, so any request made
     * before init fails.
     */
    private static Context context;
    /**
     * Incidence whose photos are being uploaded; createIncidence sets it and the last successful
     * upload clears it.
     */
    private Incidence currentIncidence = null;
    /**
     * Index of the next photo to post; reset to 0 by createIncidence and after the final upload.
     */
    private int photoIndex = 0;
    private Category session;
    /**
     * Measured as server time minus device time in milliseconds: if the server clock is 5000 ms
     * ahead, this holds 5000, and buildHash stamps device time plus 5000.
     */
    private long timeOffset = 0; // Local platform time: server time

    /**
     * The report hub's API; a setting whose default is the hub's public address.
     */
    public static String apiUrl = System.getProperty("reportHub.apiUrl", "https://www.report-hub.example/api/v1/");

    private IncidenceClient() {
    }

    /**
     * Adds a "log" object describing the OS release, platform, package and device maker and model.
     * It changes the given request in place and returns that same object.
     */
    private JsonObject addDeviceLog(JsonObject request) {
        JsonObject log = new JsonObject();
        log.addProperty("sdk", Build.VERSION.RELEASE);
        log.addProperty("platform", "android");
        // The version is always the package name followed by " - 1".
        log.addProperty("version", context.getPackageName() + " - " + String.valueOf(1));
        log.addProperty("device", Build.MANUFACTURER + " " + Build.MODEL);
        request.add("log", log);
        return request;
    }

    /**
     * Recomputes timeOffset from a reply's Date header and leaves it unchanged when there are no
     * headers or no Date header.
     */
    private void updateServerTime(Headers response) {
        if (response == null) return;

        if (response.get("Date") == null) return;

        try {
            // Uses English names and GMT so that the HTTP Date header parses the same way whatever
            // the device locale is.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date serverDate = format.parse(response.get("Date"));
            timeOffset = serverDate.getTime() - System.currentTimeMillis();
        } catch (ParseException e) {
            // An unparseable header resets the offset to no correction instead of keeping the
            // earlier value.
            timeOffset = 0;
        }
    }

    /**
     * Stored identifiers are what loadIncidences later sends to fetch report updates.
     */
    private void saveIdentifier(String id) {
        IncidencePreferences.getInstance().addIdentifier(id);
    }

    /**
     * Posts the photo at photoIndex, then calls itself from the reply callback with the new token,
     * so uploads run strictly one after another. With no photos, the first call goes straight to
     * the completion branch.
     */
    private void uploadPhotos(final String token) {
        try {
            Intent statusIntent = new Intent("SERVER_SENDING_INCIDENCE_STATUS");
            // Progress is 40, 80, 120… for indexes 0, 1, 2…, and it is broadcast even on the
            // completion call.
            statusIntent.putExtra("status", 40 * (photoIndex + 1));
            LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);

            if (photoIndex < currentIncidence.getPhotoUrls().size()) {
                Uri uri = Uri.parse((String) currentIncidence.getPhotoUrls().get(photoIndex));
                String photoPath;
                // Content URIs are resolved to a file path through the MediaStore DATA column.
                // Other URIs use their path directly.
                if ("content".equals(uri.getScheme())) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    photoPath = cursor.getString(0);
                    cursor.close();
                } else {
                    photoPath = uri.getPath();
                }

                // Reduce photo size
                String tmpname = UUID.randomUUID().toString();
                Bitmap reducedPhoto = BitmapFactory.decodeFile(photoPath);

                float maxsize = 1000.0f;
                // Scales the larger side to 1000 px and keeps the aspect ratio: a 4000x3000 photo
                // gets scale min(0.25, 0.333) = 0.25 and becomes 1000x750, while a 500x250 photo
                // gets scale 2 and becomes 1000x500.
                float scale = Math.min( maxsize / reducedPhoto.getWidth(), maxsize / reducedPhoto.getHeight());
                Bitmap outBitmap = Bitmap.createScaledBitmap(reducedPhoto, Math.round(reducedPhoto.getWidth()*scale), Math.round(reducedPhoto.getHeight()*scale), true);

                // The suffix is passed as "jpg" without a dot, and the file goes to the cache
                // directory.
                File dest = File.createTempFile(tmpname, "jpg", context.getCacheDir());

                FileOutputStream out = new FileOutputStream(dest);
                outBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                out.flush();
                out.close();

                // Both bitmaps are recycled once the JPEG has been written, because only the temp
                // file is needed for the upload.
                reducedPhoto.recycle();
                outBitmap.recycle();

                Builders.Any.B r = Ion.with(context).load("POST", apiUrl + "addPhoto");

                // The server's token is sent hashed, never raw.
                r.setMultipartParameter("token", Hasher.hash(token));
                r.setMultipartFile("image", dest);

                r.asJsonObject().setCallback((error, result) -> {
                    // The temp file is removed whatever the outcome of the upload.
                    dest.delete();
                    if (error == null && result != null) {
                        if (!result.has("error")) {
                            // Advancing before recursing makes the next call pick the following
                            // photo and report the next progress step.
                            photoIndex += 1;
                            uploadPhotos(result.get("token").getAsString());
                        }
                        else {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_SEND_INCIDENCE_ERROR"));
                        }
                    } else {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_SEND_INCIDENCE_PHOTO_ERROR"));
                    }
                });
            } else {
                currentIncidence = null;
                photoIndex = 0;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_DID_SEND_INCIDENCE"));
            }
        } catch (Exception photoError) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_SEND_INCIDENCE_PHOTO_ERROR"));
        }
    }

    public static IncidenceClient getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the signed "hash" field. The owner id, the corrected UTC time string and a random
     * digit are joined with "+", hashed, and placed with the owner id into JSON. That JSON is then
     * encrypted with a key derived from the same time string.
     */
    private String buildHash() throws Exception {
        // Pattern fields are minutes, year, 12-hour hour, month and day. It is formatted in UTC so
        // the result does not depend on the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("mmyhhMMdd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        String now = format.format(new Date(System.currentTimeMillis() + timeOffset));
        String random = String.valueOf(RANDOM.nextInt(10));

        String toHash = session.getOwnerId() + "+" + now + "+" + random;

        JSONObject parts = new JSONObject();
        try {
            parts.put("id", session.getOwnerId());
            parts.put("hash", Hasher.hash(toHash));
        } catch (JSONException e) {
            // A JSON failure is rethrown with the broadcast name as its message, and the calling
            // method's catch reports it.
            throw new Exception("SERVER_SEND_INCIDENCE_ERROR");
        }

        return Cipher.encrypt(parts.toString(), Hasher.deriveKey(now));
    }

    public Category getSession() {
        return session;
    }

    /**
     * A null session keeps the earlier one. The context is always replaced.
     */
    public void init(Context ctx, Category session) {
        context = ctx;
        if (session != null) this.session = session;
    }

    /**
     * Resets the photo state and posts the report. The reply's token starts the photo chain, and
     * the reply's id is saved for later listing.
     */
    public void createIncidence(Incidence incidence) {
        currentIncidence = incidence;
        photoIndex = 0;

        try {

            JsonObject request = new JsonObject();
            // The type id comes from the incidence's type JSON, so a type without "id" throws and
            // falls to the catch.
            request.addProperty("type", incidence.getTypeJson().get("id").getAsString());
            request.addProperty("notes", incidence.getDescription());
            request.addProperty("deviceId", session.getDeviceId());

            JsonObject geo = new JsonObject();
            geo.addProperty("lat", incidence.getLatitude());
            geo.addProperty("lon", incidence.getLongitude());
            geo.addProperty("address", incidence.getStreet());
            request.add("geo", geo);

            JsonObject sender = new JsonObject();
            sender.addProperty("name", incidence.getSenderName());
            sender.addProperty("email", incidence.getSenderEmail());
            sender.addProperty("phone", incidence.getSenderPhone());
            request.add("sender", sender);

            // buildHash runs here, so a missing session or a signing failure ends in
            // SERVER_SEND_INCIDENCE_ERROR.
            request.addProperty("hash", buildHash());
            request = addDeviceLog(request);

            Builders.Any.B r = Ion.with(context).load("POST", apiUrl + "create");

            r.setJsonObjectBody(request);

            r.asJsonObject().withResponse().setCallback((error, response) -> {
                if (error == null && response != null) {
                    if (!response.getResult().has("error")) {
                        if (response.getHeaders() != null) {
                            updateServerTime(response.getHeaders().getHeaders());
                        }

                        // uploadPhotos catches its own exceptions, so the identifier is saved even
                        // when the first photo fails.
                        uploadPhotos(response.getResult().get("token").getAsString());
                        saveIdentifier(response.getResult().get("id").getAsString());
                    }
                    else {
                        Intent intent;
                        // Server codes 116, 117 and 118 map to the required-name, required-email
                        // and required-phone broadcasts, and 104 maps to invalid email. Any other
                        // code gets the generic error.
                        switch (response.getResult().get("error").getAsInt()) {
                            case 116:
                                intent = new Intent("SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NAME");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                break;
                            case 117:
                                intent = new Intent("SERVER_SEND_INCIDENCE_ERROR_REQUIRED_EMAIL");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                break;
                            case 118:
                                intent = new Intent("SERVER_SEND_INCIDENCE_ERROR_REQUIRED_PHONE");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                break;
                            case 104:
                                intent = new Intent("SERVER_SEND_INCIDENCE_ERROR_INVALID_EMAIL");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                break;
                            default:
                                intent = new Intent("SERVER_SEND_INCIDENCE_ERROR");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                } else {
                    // A transport failure on the report itself is reported with the photo error
                    // broadcast.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_SEND_INCIDENCE_PHOTO_ERROR"));
                }
            });
        } catch (Exception err) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_SEND_INCIDENCE_ERROR"));
        }
    }

    /**
     * Posts a note for an existing incidence, signed with buildHash.
     */
    public void addNote(Incidence incidence, String note) {
        try {
            JsonObject request = new JsonObject();
            request.addProperty("note", note);
            request.addProperty("id", incidence.getId());
            request.addProperty("hash", buildHash());

            Builders.Any.B r = Ion.with(context).load("POST", apiUrl + "addNote");

            r.setJsonObjectBody(request);

            r.asJsonObject().withResponse().setCallback((error, response) -> {
                Intent intent;
                // With a reply carrying error 111, the disabled broadcast is sent. With any other
                // error code, SERVER_DID_REPLY carrying that code is sent. With no reply, nothing
                // extra is sent. In every case SERVER_REPLY_ERROR follows.
                if (response == null || response.getResult().has("error")) {
                    if (response != null && response.getResult().get("error").getAsInt() == 111) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_REPLY_ERROR_DISABLED"));
                    }
                    else {
                        intent = new Intent("SERVER_DID_REPLY");
                        if (response != null) {
                            intent.putExtra("error", response.getResult().get("error").getAsString());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                    intent = new Intent("SERVER_REPLY_ERROR");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return;
                }
                if (response.getHeaders() != null) {
                    updateServerTime(response.getHeaders().getHeaders());
                }
                intent = new Intent("SERVER_DID_REPLY");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            });
        } catch (Exception err) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_REPLY_ERROR"));
        }

    }

    /**
     * Fetches the city configuration and stores it in preferences. The result goes to the
     * callback, not to a broadcast.
     */
    public void loadDefaults(final FutureCallback<Boolean> callback) {
        Builders.Any.B defaultsRequest = Ion.with(context).load("POST", apiUrl + "defaults");

        defaultsRequest.setBodyParameter("id", session.getOwnerId());

        defaultsRequest.asJsonObject().withResponse().setCallback((error, response) -> {
            boolean loaded = false;
            if (error == null && response != null) {
                if (response.getException() == null) {
                    if (!response.getResult().has("error")) {
                        if (response.getHeaders() != null) {
                            updateServerTime(response.getHeaders().getHeaders());
                        }

                        IncidencePreferences.getInstance().setCityConfig(new CityConfig(response.getResult()));
                        loaded = true;
                    }
                }
            }
            // The callback always runs with a null exception. loaded is true only when the reply
            // arrived without an "error" key and the config was stored.
            callback.onCompleted(null, loaded);
        });
    }

    /**
     * Fetches updates for every identifier saved by saveIdentifier since the last check, and fills
     * IncidenceStore with them.
     */
    public void loadIncidences() {
        try {
            // Gson turns the stored identifier collection into a JSON array for the "ids" field.
            JsonArray ids = new GsonBuilder().create().toJsonTree(IncidencePreferences.getInstance().getAllIdentifiers()).getAsJsonArray();
            if (ids.size() > 0) {
                JsonObject request = new JsonObject();
                request.add("ids", ids);
                request.addProperty("hash", buildHash());
                request.addProperty("lastUpdate", Long.valueOf(IncidencePreferences.getInstance().getLastCheckTime()));

                Builders.Any.B r = Ion.with(context).load("POST", apiUrl + "incidences");

                r.setJsonObjectBody(request);

                r.asJsonObject().withResponse().setCallback((error, response) -> {
                    if (response != null && !response.getResult().has("error") && response.getResult().has("incidences")) {
                        if (response.getHeaders() != null) {
                            updateServerTime(response.getHeaders().getHeaders());
                        }

                        IncidenceStore.getInstance().loadIncidences(response.getResult().get("incidences").getAsJsonArray());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_DID_LOAD_INCIDENCES"));

                        // The check time is saved only after a successful load, so a failed
                        // request asks again from the same point.
                        IncidencePreferences.getInstance().saveLastCheckTime();
                    }
                    else {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_LOAD_INCIDENCES_ERROR"));
                    }
                });
            } else {
                // With no stored ids, no request is sent. The store is emptied and success is
                // broadcast at once.
                IncidenceStore.getInstance().loadIncidences(new JsonArray());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_DID_LOAD_INCIDENCES"));
            }
        } catch (Exception err) {
            // A signing or build failure also empties the store before the error broadcast.
            IncidenceStore.getInstance().loadIncidences(new JsonArray());
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_LOAD_INCIDENCES_ERROR"));
        }

    }

    /**
     * Fetches the report types for the owner and replaces the shared list in IncidenceTypes.
     */
    public void loadTypes() {
        Builders.Any.B typesRequest = Ion.with(context).load("POST", apiUrl + "types");

        typesRequest.setBodyParameter("id", session.getOwnerId());

        // The reply is read as an array, so there is no "error" key check. Any reply without a
        // transport error is stored as is.
        typesRequest.asJsonArray().withResponse().setCallback((error, response) -> {
            if (error == null && response != null) {
                if (response.getHeaders() != null) {
                    updateServerTime(response.getHeaders().getHeaders());
                }

                IncidenceTypes.getInstance().setTypes(response.getResult());

                Intent intent = new Intent("SERVER_DID_LOAD_TYPES");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SERVER_LOAD_TYPES_ERROR"));
            }
        });
    }
}
