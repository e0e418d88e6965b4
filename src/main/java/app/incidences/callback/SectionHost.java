package app.incidences.callback;

/**
 * Interfaz para implementar acciones de la actividad principal.
 * 
 */
public interface SectionHost {
	/**
	 * Implemented by the activity hosting IncidencesFragment, which casts its activity to this
	 * type.
	 */
	void setSectionTitle(String title);
	void showIncidenceReport();
}
