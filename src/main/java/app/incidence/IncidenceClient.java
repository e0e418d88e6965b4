package app.incidence;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.e;

import app.incidence.crypto.Cipher;
import app.incidence.crypto.Hasher;
import b.c.c.y;
import b.d.a.c.J;
import b.d.b.b.d_2;
import b.d.b.b.f;
import b.d.b.b.s;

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
     * Eagerly created, so getInstance never returns null; init must still run before any request
     * because context starts null.
     */
    private final static IncidenceClient INSTANCE = new IncidenceClient();
    private final static SecureRandom RANDOM = new SecureRandom();
    private static Context context;
    private Incidence currentIncidence = null;
    private int photoIndex = 0;
    private Category session;
    /**
     * Added to the local clock in buildHash, so hashes carry the server's time rather than the
     * device's.
     */
    private long timeOffset = 0; // Local platform time: server time

    private IncidenceClient() {
    }

    private y addDeviceLog(y request) {
        y log = new y();
        log.a("sdk", Build.VERSION.RELEASE);
        log.a("platform", "android");
        // The trailing value is a fixed 1, not read from the package.
        log.a("version", context.getPackageName() + " - " + String.valueOf(1));
        log.a("device", Build.MANUFACTURER + " " + Build.MODEL);
        request.a("log", log);
        return request;
    }

    private void updateServerTime(J response) {
        // A missing response or a missing Date header leaves the previous offset in place.
        if (response == null) return;

        if (response.b("Date") == null) return;

        try {
            // HTTP Date headers are in GMT with English day and month names, so the locale is
            // pinned to parse on any device.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date serverDate = format.parse(response.b("Date"));
            // Example: server 12:00:05 against local 12:00:00 gives +5000 ms. An unparseable
            // header resets the offset to 0.
            timeOffset = serverDate.getTime() - System.currentTimeMillis();
        } catch (ParseException e) {
            timeOffset = 0;
        }
    }

    private void logMessage(String msg) {
        IncidencePreferences.getInstance().addIdentifier(msg);
    }

    /**
     * Uploads one photo per call, then calls itself from the response callback with the token the
     * server returned, so photos go strictly in order.
     */
    private void uploadPhotos(final String token) {
        try {
            Intent statusIntent = new Intent("SERVER_SENDING_INCIDENCE_STATUS");
            // Progress value: 40 before the first photo, 80 before the second.
            statusIntent.putExtra("status", 40 * (photoIndex + 1));
            e.a(context).b(statusIntent);

            if (photoIndex < currentIncidence.getPhotos().size()) {
                Uri uri = Uri.parse((String) currentIncidence.getPhotos().get(photoIndex));
                String photoPath;
                // Content URIs are resolved to a file path through MediaStore; other URIs use
                // their path directly.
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
                // decodeFile returns null for an unreadable image; the exception that follows
                // lands in the catch and broadcasts a photo error.
                Bitmap reducedPhoto = BitmapFactory.decodeFile(photoPath);

                float maxsize = 1000.0f;
                // The longer side always becomes 1000 px, so small images are enlarged too.
                // Example: 4000x3000 gives scale 0.25 and 1000x750.
                float scale = Math.min( maxsize / reducedPhoto.getWidth(), maxsize / reducedPhoto.getHeight());
                Bitmap outBitmap = Bitmap.createScaledBitmap(reducedPhoto, Math.round(reducedPhoto.getWidth()*scale), Math.round(reducedPhoto.getHeight()*scale), true);

                File dest = File.createTempFile(tmpname, "jpg", context.getCacheDir());

                FileOutputStream out = new FileOutputStream(dest);
                outBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                out.flush();
                out.close();

                // Both bitmaps are done with once the JPEG is written, so memory is freed before
                // the upload.
                reducedPhoto.recycle();
                outBitmap.recycle();

                b.d.b.b.o<d_2> builder = b.d.b.m.d(context);
                builder.c("POST", "https://www.report-hub.example/api/v1/addPhoto");

                b.d.b.b.q r = (d_2) builder;

                r.a("token", Hasher.hash(token));
                r.a("image", dest);

                b.d.b.b.h rr = (b.d.b.b.h) r;

                rr.b().a((error, result) -> {
                    // The temp file is removed on every outcome, success or failure.
                    dest.delete();
                    if (error == null && result != null) {
                        if (!result.b("error")) {
                            // Advance only on success; a failure stops the chain and leaves
                            // photoIndex at the failed photo.
                            photoIndex += 1;
                            uploadPhotos(result.a("token").h());
                        }
                        else {
                            e.a(context).b(new Intent("SERVER_SEND_INCIDENCE_ERROR"));
                        }
                    } else {
                        e.a(context).b(new Intent("SERVER_SEND_INCIDENCE_PHOTO_ERROR"));
                    }
                });
            } else {
                // All photos sent: state is reset so the next createIncidence starts clean.
                currentIncidence = null;
                photoIndex = 0;
                e.a(context).b(new Intent("SERVER_DID_SEND_INCIDENCE"));
            }
        } catch (Exception photoError) {
            e.a(context).b(new Intent("SERVER_SEND_INCIDENCE_PHOTO_ERROR"));
        }
    }

    public static IncidenceClient getInstance() {
        return INSTANCE;
    }

    private String buildHash() throws Exception {
        // Minutes, year, 12-hour hour, month and day, all in UTC.
        SimpleDateFormat format = new SimpleDateFormat("mmyhhMMdd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The same formatted time feeds both the hash input and the key, so it is produced once.
        String now = format.format(new Date(System.currentTimeMillis() + timeOffset));
        // A single digit, 0 to 9.
        String random = String.valueOf(RANDOM.nextInt(10));

        String toHash = session.getName() + "+" + now + "+" + random;

        JSONObject parts = new JSONObject();
        try {
            parts.put("id", session.getName());
            parts.put("hash", Hasher.hash(toHash));
        } catch (JSONException e) {
            throw new Exception("SERVER_SEND_INCIDENCE_ERROR");
        }

        return Cipher.encrypt(parts.toString(), Hasher.deriveKey(now));
    }

    public Category getSession() {
        return session;
    }

    public void init(Context ctx, Category session) {
        context = ctx;
        // A null session keeps the one set earlier.
        if (session != null) this.session = session;
    }

    public void createIncidence(Incidence incidence) {
        currentIncidence = incidence;
        // Restart the photo chain for this incidence.
        photoIndex = 0;

        try {

            y request = new y();
            request.a("type", incidence.getTypeJson().a("id").h());
            request.a("notes", incidence.getDescription());
            request.a("deviceId", session.getColor());

            y geo = new y();
            geo.a("lat", incidence.getLatitude());
            geo.a("lon", incidence.getLongitude());
            geo.a("address", incidence.getStreet());
            request.a("geo", geo);

            y sender = new y();
            sender.a("name", incidence.getCity());
            sender.a("email", incidence.getCountry());
            sender.a("phone", incidence.getDistrict());
            request.a("sender", sender);

            // Throws if session is null; the catch turns that into SERVER_SEND_INCIDENCE_ERROR.
            request.a("hash", buildHash());
            request = addDeviceLog(request);

            b.d.b.b.o<d_2> builder = b.d.b.m.d(context);
            builder.c("POST", "https://www.report-hub.example/api/v1/create");

            b.d.b.b.r r = (d_2) builder;

            r.a(request);

            ((f) r).b().a().a((error, response) -> {
                if (error == null && response != null) {
                    if (!response.c().b("error")) {
                        if (response.b() != null) {
                            updateServerTime(response.b().b());
                        }

                        // Photo uploads start with the token returned for the new incidence.
                        uploadPhotos(response.c().a("token").h());
                        // The stored id is what loadIncidences later asks the server about.
                        logMessage(response.c().a("id").h());
                    }
                    else {
                        Intent intent;
                        // Only codes 116, 117, 118 and 104 get their own broadcast; any other code
                        // falls back to the generic error.
                        switch (response.c().a("error").c()) {
                            case 116:
                                intent = new Intent("SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NAME");
                                e.a(context).b(intent);
                                break;
                            case 117:
                                intent = new Intent("SERVER_SEND_INCIDENCE_ERROR_REQUIRED_EMAIL");
                                e.a(context).b(intent);
                                break;
                            case 118:
                                intent = new Intent("SERVER_SEND_INCIDENCE_ERROR_REQUIRED_PHONE");
                                e.a(context).b(intent);
                                break;
                            case 104:
                                intent = new Intent("SERVER_SEND_INCIDENCE_ERROR_INVALID_EMAIL");
                                e.a(context).b(intent);
                                break;
                            default:
                                intent = new Intent("SERVER_SEND_INCIDENCE_ERROR");
                                e.a(context).b(intent);
                        }
                    }
                } else {
                    // A transport failure here uses the photo-error broadcast.
                    e.a(context).b(new Intent("SERVER_SEND_INCIDENCE_PHOTO_ERROR"));
                }
            });
        } catch (Exception err) {
            e.a(context).b(new Intent("SERVER_SEND_INCIDENCE_ERROR"));
        }
    }

    public void addNote(Incidence incidence, String note) {
        try {
            y request = new y();
            request.a("note", note);
            request.a("id", incidence.getId());
            request.a("hash", buildHash());

            b.d.b.b.o<d_2> builder = b.d.b.m.d(context);
            builder.c("POST", "https://www.report-hub.example/api/v1/addNote");

            b.d.b.b.r r = (d_2) builder;

            r.a(request);

            ((f) r).b().a().a((error, response) -> {
                Intent intent;
                if (response == null || response.c().b("error")) {
                    // Code 111 is broadcast as SERVER_REPLY_ERROR_DISABLED.
                    if (response != null && response.c().a("error").c() == 111) {
                        e.a(context).b(new Intent("SERVER_REPLY_ERROR_DISABLED"));
                    }
                    else {
                        intent = new Intent("SERVER_DID_REPLY");
                        if (response != null) {
                            intent.putExtra("error", response.c().a("error").h());
                            e.a(context).b(intent);
                        }
                    }
                    intent = new Intent("SERVER_REPLY_ERROR");
                    e.a(context).b(intent);
                    return;
                }
                if (response.b() != null) {
                    updateServerTime(response.b().b());
                }
                intent = new Intent("SERVER_DID_REPLY");
                e.a(context).b(intent);
            });
        } catch (Exception err) {
            e.a(context).b(new Intent("SERVER_REPLY_ERROR"));
        }

    }

    /**
     * The callback is invoked exactly once, with false for any failure or error response.
     */
    public void loadDefaults(final b.d.a.b.g<Boolean> callback) {
        b.d.b.b.o<d_2> builder = b.d.b.m.d(context);
        builder.c("POST", "https://www.report-hub.example/api/v1/defaults");

        s defaultsRequest = (d_2) builder;

        defaultsRequest.b("id", session.getName());

        ((b.d.b.b.i) defaultsRequest).b().a().a((error, response) -> {
            boolean loaded = false;
            if (error == null && response != null) {
                if (response.a() == null) {
                    if (!response.c().b("error")) {
                        if (response.b() != null) {
                            updateServerTime(response.b().b());
                        }

                        IncidencePreferences.getInstance().setCallback(new CityConfig(response.c()));
                        loaded = true;
                    }
                }
            }
            callback.a(null, loaded);
        });
    }

    public void loadIncidences() {
        try {
            b.c.c.s ids = new b.c.c.q().a().a(IncidencePreferences.getInstance().getAllIdentifiers()).d();
            // With no stored ids the network is skipped, the store is emptied and success is still
            // broadcast.
            if (ids.size() > 0) {
                y request = new y();
                request.a("ids", ids);
                request.a("hash", buildHash());
                request.a("lastUpdate", Long.valueOf(IncidencePreferences.getInstance().getLastCheckTime()));

                b.d.b.b.o<d_2> builder = b.d.b.m.d(context);
                builder.c("POST", "https://www.report-hub.example/api/v1/incidences");

                b.d.b.b.r r = (d_2) builder;

                r.a(request);

                ((f) r).b().a().a((error, response) -> {
                    if (response != null && !response.c().b("error") && response.c().b("incidences")) {
                        if (response.b() != null) {
                            updateServerTime(response.b().b());
                        }

                        IncidenceStore.getInstance().loadIncidences(response.c().a("incidences").d());
                        e.a(context).b(new Intent("SERVER_DID_LOAD_INCIDENCES"));

                        // The check time is saved only after the store has taken the new data.
                        IncidencePreferences.getInstance().saveLastCheckTime();
                    }
                    else {
                        e.a(context).b(new Intent("SERVER_LOAD_INCIDENCES_ERROR"));
                    }
                });
            } else {
                IncidenceStore.getInstance().loadIncidences(new b.c.c.s());
                e.a(context).b(new Intent("SERVER_DID_LOAD_INCIDENCES"));
            }
        } catch (Exception err) {
            // On a local failure the store is emptied before the error is broadcast.
            IncidenceStore.getInstance().loadIncidences(new b.c.c.s());
            e.a(context).b(new Intent("SERVER_LOAD_INCIDENCES_ERROR"));
        }

    }

    public void loadTypes() {
        b.d.b.b.o<d_2> builder = b.d.b.m.d(context);
        builder.c("POST", "https://www.report-hub.example/api/v1/types");

        s defaultsRequest = (d_2) builder;

        defaultsRequest.b("id", session.getName());

        ((b.d.b.b.i) defaultsRequest).c().a().a((error, response) -> {
            if (error == null && response != null) {
                if (response.b() != null) {
                    updateServerTime(response.b().b());
                }

                // Any non-null response replaces the types; no error flag is checked.
                IncidenceTypes.getInstance().setTypes(response.c());

                Intent intent = new Intent("SERVER_DID_LOAD_TYPES");
                e.a(context).b(intent);
            }
            else {
                e.a(context).b(new Intent("SERVER_LOAD_TYPES_ERROR"));
            }
        });
    }
}
