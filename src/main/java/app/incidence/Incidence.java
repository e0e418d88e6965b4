package app.incidence;

import app.incidence.util.DateFormatter;
import b.c.c.s;
import b.c.c.y;

import java.util.ArrayList;

/**
 * Incidencia del sistema
 *
 */
public class Incidence {

	// json de la incidencia
	private y json;
	// tipo de incidencia
	private y typeJson;
	// estado de la incidencia
	private IncidenceType state;
	// fotografías
    private ArrayList<String> photoUrls = new ArrayList<>();
	// información pública
	private ArrayList<IncidenceNote> publicNotes = new ArrayList<>();

    // ubicación
    private String country;
    /**
     * Country, district, city and description are set only by the first constructor. The json
     * constructor leaves them null.
     */
    private String district;
    private String city;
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
     * @param city la ciudad donde se ha hecho la incidencia
     * @param country el país donde se ha hecho la incidencia
     * @param district el distrito donde se ha hecho la incidencia
     * @param description la descripción de la incidencia
     * @param street la calle donde se ha hecho la incidencia
     * @param photoUrls las fotografías
     */
    public Incidence(y type, Double latitude, Double longitude, String city,
                        String country, String district, String description, String street, ArrayList<String> photoUrls) {
        // This constructor is for new reports. json and state stay null, so isChanged, getId,
        // getCreationDate, getUser and isPublicUserCanRespond throw NullPointerException on such
        // an instance. getName and getNumberLabel still work.
        this.typeJson = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.country = country;
        this.district = district;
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
    public Incidence(y json) {

        // Type and state are read with no json.b check, unlike notes, photos and address.
        this.json = json;

        // obtención del tipo de incidencia
        typeJson = json.a("type").e();

        // estado de la incidencia
        state = new IncidenceType(json.a("state").e());

        // información pública
        if (json.b("publicNotes")) {
            s arrayNotes = json.a("publicNotes").d();

            // Entries where e() gives null are skipped.
            for (int i = 0; i < arrayNotes.size(); i++) {
                y data = arrayNotes.get(i).e();
                // la información pública
                if (data != null)
                    publicNotes.add(new IncidenceNote(data));
            }
        }

        // cargar las fotografías si las hay
        if (json.b("photos")) {
            s photos = json.a("photos").d();

            for (int i = 0; i < photos.size(); i++) {
                // Each photo URL is built from the entry's id. Entries where e() gives null are
                // skipped.
                y photo = photos.get(i).e();
                // añadirla a la lista
                if (photo != null)
                    photoUrls.add("https://www.service.example/api/v1/photo/" + photo.a("id").h());
            }
        }

        // ubicación de la incidencia
        if (json.b("address")) {
            y adress = json.a("address").e();

            // obtención de las coordenadas y el nombre de la calle
            y geo = adress.a("geolocation").e();

            // Without a geolocation, latitude and longitude stay null, not 0.
            if (geo != null) {
                latitude = geo.a("latitude").b();
                longitude = geo.a("longitude").b();
            }

            // An empty string rather than null when adress.b("street") fails.
            street = adress.b("street") ? adress.a("street").h() : "";
        }
    }

    /**
     * Indica si el usuario que ha creado la incidencia puede contestar los mensajes públicos.
     *
     * @return true si el usuario que ha creado la incidencia puede contestar los mensajes públicos false en caso contrario
     */
    public Boolean isPublicUserCanRespond() {
        return json.a("publicUserCanRespond").a();
    }

    /**
     * Indica si la incidencia se ha modificado.
     *
     * @return true si la incidencia se ha modificado, false en caso contrario
     */
    public Boolean isChanged() {
        return json.a("changed").a();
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

        long time = (long) json.a("creationDate").b();

        return DateFormatter.format(time);
    }

    /**
     * Devuelve el país donde se ha hecho la incidencia.
     *
     * @return Devuelve el país donde se ha hecho la incidencia.
     */
    public String getCountry() {
        return country;
    }


    /**
     * Devuelve el identificador de la incidencia.
     *
     * @return Devuelve el identificador de la incidencia.
     */
    public String getId() {
        return json.a("id").h();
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
     * Devuelve la ciudad.
     *
     * @return Devuelve la ciudad.
     */
    public String getCity() {
        return city;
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
        // json.b("number") fails.
        return json != null && json.b("number") ? ("#" + json.a("number").h()) : "";
    }

    /**
     * Devuelve el distrito.
     *
     * @return Devuelve el distrito.
     */
    public String getDistrict() {
        return district;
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
    public y getTypeJson() {
        return typeJson;
    }

    /**
     * Devuelve el nombre del tipo de incidencia.
     *
     * @return Devuelve el nombre del tipo de incidencia.
     */
    public String getName() {

        // obtener el nombre delo tipo
        return typeJson != null && typeJson.b("name") ? typeJson.a("name").h() : "";
    }

    /**
     * Devuelve al usuario que ha reportado la incidencia.
     *
     * @return Devuelve al usuario que ha reportado la incidencia.
     */
    public ContactInfo getUser() {
        // Builds a new ContactInfo on every call.
        return new ContactInfo(json.a("user").e());
    }
}
