package app.incidence;

/**
 * Categoría de la incidencia, no es más que el tipo de incidencia.
 *
 */
public class Category {

    // identificador del tipo de incidencia
    private int id;
    // etiqueta del tipo de incidencia
	private String name;
    // color asociado
	private String color;

	/**
     * Constructor
     *
     * @param name el nombre del tipo
     * @param id su identificador
     */
    public Category(String name, int id) {
		this.name = name;
		this.id = id;
        // An empty string rather than null, so getColor never returns null for categories built
        // without a color.
        this.color = "";
	}

    /**
     * Constructor.
     *
     * @param name  nombre
     * @param id  identificador
     * @param color  color
     */
    public Category(String name, int id, String color) {
        this.name = name;
        this.id = id;
        // Stored as given, with no default, so it may be null.
        this.color = color;
    }

    /**
     * Devuelve el identificador de la categoría.
     *
     * @return Devuelve el identificador de la categoría.
     */
	public int getId() {
		return id;
	}

    /**
     * Devuelve el nombre de la categoría.
     *
     * @return Devuelve el nombre de la categoría.
     */
	public String getName() {
		return name;
	}

    /**
     * Devuelve el color de la categoría.
     *
     * @return Devuelve el color de la categoría.
     */
    public String getColor() {
        return color;
    }
}
