package app.incidence;

import app.incidence.util.DateFormatter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Incidencia del sistema
 *
 */
public class Incidence {

    /**
     * Where the report hub serves photos; a setting whose default is the hub's public address.
     */
    public static String photoUrl = System.getProperty("reportHub.photoUrl", "https://www.service.example/api/v1/photo/");

	// json de la incidencia
	private JsonObject json;
	// tipo de incidencia
	private JsonObject typeJson;
	// estado de la incidencia
	private IncidenceType state;
	// fotografías
    private ArrayList<String> photoUrls = new ArrayList<>();
	// información pública
	private ArrayList<IncidenceNote> publicNotes = new ArrayList<>();

    // remitente
    private String senderEmail;
    /**
     * The sender's email, phone and name and the description are set only by the first
     * constructor. The json constructor leaves them null.
     */
    private String senderPhone;
    private String senderName;
    private String street;
    private Double latitude;
    private Double longitude;
    private String description;

    /**
     * Constructor.
     *
     * @param type el tipo de incidencia
     * @param latitude la latitud donde se ha hecho al incidencia
     * @param longitude la longitud donde se ha hecho al incidencia
     * @param senderName el nombre de quien envía la incidencia
     * @param senderEmail el email de quien envía la incidencia
     * @param senderPhone el teléfono de quien envía la incidencia
     * @param description la descripción de la incidencia
     * @param street la calle donde se ha hecho la incidencia
     * @param photoUrls las fotografías
     */
    public Incidence(JsonObject type, Double latitude, Double longitude, String senderName,
                        String senderEmail, String senderPhone, String description, String street, ArrayList<String> photoUrls) {
        // This constructor is for new reports. json and state stay null, so isChanged, getId,
        // getCreationDate, getUser and isPublicUserCanRespond throw NullPointerException on such
        // an instance. getName and getNumberLabel still work.
        this.typeJson = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.senderName = senderName;
        this.senderEmail = senderEmail;
        this.senderPhone = senderPhone;
        this.description = description;
        this.street = street;
        // Keeps the caller's list itself, not a copy.
        this.photoUrls = photoUrls;
    }

    /**
     * Constructor.
     *
     * @param json el json de la incidencia
     */
    public Incidence(JsonObject json) {

        // Type and state are read with no json.has check, unlike notes, photos and address.
        this.json = json;

        // obtención del tipo de incidencia
        typeJson = json.get("type").getAsJsonObject();

        // estado de la incidencia
        state = new IncidenceType(json.get("state").getAsJsonObject());

        // información pública
        if (json.has("publicNotes")) {
            JsonArray arrayNotes = json.get("publicNotes").getAsJsonArray();

            // Entries where getAsJsonObject() gives null are skipped.
            for (int i = 0; i < arrayNotes.size(); i++) {
                JsonObject data = arrayNotes.get(i).getAsJsonObject();
                // la información pública
                if (data != null)
                    publicNotes.add(new IncidenceNote(data));
            }
        }

        // cargar las fotografías si las hay
        if (json.has("photos")) {
            JsonArray photos = json.get("photos").getAsJsonArray();

            for (int i = 0; i < photos.size(); i++) {
                // Each photo URL is built from the entry's id. Entries where getAsJsonObject() gives
                // null are skipped.
                JsonObject photo = photos.get(i).getAsJsonObject();
                // añadirla a la lista
                if (photo != null)
                    photoUrls.add(photoUrl + photo.get("id").getAsString());
            }
        }

        // ubicación de la incidencia
        if (json.has("address")) {
            JsonObject adress = json.get("address").getAsJsonObject();

            // obtención de las coordenadas y el nombre de la calle
            JsonObject geo = adress.get("geolocation").getAsJsonObject();

            // Without a geolocation, latitude and longitude stay null, not 0.
            if (geo != null) {
                latitude = geo.get("latitude").getAsDouble();
                longitude = geo.get("longitude").getAsDouble();
            }

            // An empty string rather than null when adress.has("street") fails.
            street = adress.has("street") ? adress.get("street").getAsString() : "";
        }
    }

    /**
     * Indica si el usuario que ha creado la incidencia puede contestar los mensajes públicos.
     *
     * @return true si el usuario que ha creado la incidencia puede contestar los mensajes públicos false en caso contrario
     */
    public Boolean isPublicUserCanRespond() {
        return json.get("publicUserCanRespond").getAsBoolean();
    }

    /**
     * Indica si la incidencia se ha modificado.
     *
     * @return true si la incidencia se ha modificado, false en caso contrario
     */
    public Boolean isChanged() {
        return json.get("changed").getAsBoolean();
    }

    /**
     * Devuelve la dirección para la geolocalización de la incidencia.
     *
     * @return Devuelve la dirección para la geolocalización de la incidencia.
     */
    public String getStreet() {
        return street;
    }

    /**
     * Devuelve la fecha de la incidencia.
     *
     * @return Devuelve la fecha de la incidencia.
     */
    public String getCreationDate() {

        long time = (long) json.get("creationDate").getAsDouble();

        return DateFormatter.format(time);
    }

    /**
     * Devuelve el email de quien envía la incidencia.
     *
     * @return Devuelve el email de quien envía la incidencia.
     */
    public String getSenderEmail() {
        return senderEmail;
    }


    /**
     * Devuelve el identificador de la incidencia.
     *
     * @return Devuelve el identificador de la incidencia.
     */
    public String getId() {
        return json.get("id").getAsString();
    }

    /**
     * Devuelve la latitud-
     *
     * @return Devuelve la latitud-
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * Devuelve la longitud.
     *
     * @return Devuelve la longitud.
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * Devuelve el nombre de quien envía la incidencia.
     *
     * @return Devuelve el nombre de quien envía la incidencia.
     */
    public String getSenderName() {
        return senderName;
    }

    /**
     * Devuelve la descripción de la incidencia.
     *
     * @return Devuelve la descripción de la incidencia.
     */
    public String getDescription(){
        return description;
    }

    /**
     * Devuelve la etiqueta con el número de la incidencia.
     *
     * @return Devuelve la etiqueta con el número de la incidencia.
     */
    public String getNumberLabel() {
        // Guards a null json, so it works for instances from either constructor. It is empty when
        // json.has("number") fails.
        return json != null && json.has("number") ? ("#" + json.get("number").getAsString()) : "";
    }

    /**
     * Devuelve el teléfono de quien envía la incidencia.
     *
     * @return Devuelve el teléfono de quien envía la incidencia.
     */
    public String getSenderPhone() {
        return senderPhone;
    }

    /**
     * Devuelve las url de todas las fotos de la incidencia.
     *
     * @return Devuelve las url de todas las fotos de la incidencia.
     */
    public ArrayList<String> getPhotoUrls() {
        // Returns the internal list, so changes made by the caller alter this incidence.
        return photoUrls;
    }

    /**
     * Devuelve la lista de todas las notas públicas de la incidencia.
     *
     * @return Devuelve la lista de todas las notas públicas de la incidencia.
     */
    public ArrayList<IncidenceNote> getPublicNotes() {
        // Returns the internal list, so changes made by the caller alter this incidence.
        return publicNotes;
    }

    /**
     * Devuelve el estado de la incidencia.
     *
     * @return Devuelve el estado de la incidencia.
     */
    public IncidenceType getState() {
        // Null for instances built by the first constructor.
        return state;
    }

    /**
     * Devuelve los datos del tipo de incidencia con formato json
     *
     * @return Devuelve los datos del tipo de incidencia
     */
    public JsonObject getTypeJson() {
        return typeJson;
    }

    /**
     * Devuelve el nombre del tipo de incidencia.
     *
     * @return Devuelve el nombre del tipo de incidencia.
     */
    public String getName() {

        // obtener el nombre delo tipo
        return typeJson != null && typeJson.has("name") ? typeJson.get("name").getAsString() : "";
    }

    /**
     * Devuelve al usuario que ha reportado la incidencia.
     *
     * @return Devuelve al usuario que ha reportado la incidencia.
     */
    public ContactInfo getUser() {
        // Builds a new ContactInfo on every call.
        return new ContactInfo(json.get("user").getAsJsonObject());
    }
}
