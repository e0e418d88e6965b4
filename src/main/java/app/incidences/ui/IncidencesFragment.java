/*
 * Shows the user's incidences in a list, with a loading indicator, a retry button, and a button
 * that leads to the report form when the list is empty. Each onResume registers two local
 * broadcast receivers and starts a reload through IncidenceClient. The receivers update the
 * progress bar and the retry and empty-state buttons, and tell the adapter to redraw. onPause
 * unregisters them. Long-pressing a row stores that incidence in selectedIncidence and offers to
 * delete it, or all identifiers, from IncidencePreferences, each followed by a reload.
 */
package app.incidences.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;
import com.cyvibex.smartcity.palamos.R;
import app.incidence.Incidence;
import app.incidence.IncidenceClient;
import app.incidence.IncidencePreferences;
import app.incidence.IncidenceStore;
import app.incidences.callback.SectionHost;

import com.devspark.robototextview.widget.RobotoButton;
import com.belrenia.core.activities.IncidenceDetailActivity;

/**
 * Lista de incidencias del usuario.
 *
 */
public class IncidencesFragment extends Fragment {

    // lista de las incidencias
    private ListView listView;

    /**
     * Package-private, like the progress bar and buttons, because IncidencesLoadedReceiver and
     * IncidencesErrorReceiver reach into these fields directly.
     */
    BaseAdapter adapter;

    // loader
    ProgressBar progressBar;

    // recargar lista
    Button retryButton;

    // mensaje no hay incidencias
    RobotoButton noIncidencesButton;

    // receptores de los eventos cuando se descargan las incidencias o error en descarga
    private BroadcastReceiver loadedReceiver = new IncidencesLoadedReceiver(this);
    private BroadcastReceiver errorReceiver = new IncidencesErrorReceiver(this);

    /**
     * Set when the context menu opens and read when an option is chosen; cleared after a delete.
     */
    private Incidence selectedIncidence;

    /**
     * Refrescar lista de incidencias
     */
    private void refreshIncidences() {
        // mostrar progreso
        progressBar.setVisibility(View.VISIBLE);
        // cargar lista
        IncidenceClient.getInstance().loadIncidences();
    }

    /**
     * The cast throws ClassCastException unless the hosting Activity implements SectionHost, which
     * also serves the empty-list button and the send action.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((SectionHost) activity).setSectionTitle(getString(R.string.title_section_incidences));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // identificador de la acción
        switch (item.getItemId()) {

            // eliminar una
            case 1:
                // Removes the id from the stored active list, then reloads so the list reflects
                // the removal.
                IncidencePreferences.getInstance().removeIdentifier(selectedIncidence.getId());
                refreshIncidences();
                selectedIncidence = null;
                return true;

            // eliminar todas
            case 2:
                // Deleting everything asks for confirmation first: only the OK button clears the
                // stored identifiers and reloads, and the negative button does nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.incidences_delete_all_confirmation)
                        // ir
                        .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                            IncidencePreferences.getInstance().clearIdentifiers();
                            refreshIncidences();
                            selectedIncidence = null;
                        })
                        // ignorar
                        .setNegativeButton(android.R.string.no, (dialog, id) -> {
                        });
                builder.show();
                return true;

            default:
                // Any other id goes to the base class, which returns false so other handlers can
                // process it.
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // opciones de menú al pulsar una incidencia concreta
        if (v.getId() == listView.getId()) {
            // The menu info is an AdapterContextMenuInfo because the list was passed to
            // registerForContextMenu; its position indexes the store through the adapter.
            AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // incidencia actual
            selectedIncidence = (Incidence) adapter.getItem(contextInfo.position);
            // añadir la opción
            menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.incidences_delete_one));

            // si aparece la opción de eliminar todas
            if (adapter.getCount() > 1)
                menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.incidences_delete_all));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // borrar lo que se ha cargado anteriormente
        menu.clear();
        // The menu is cleared just before this so that items inflated on earlier passes are not
        // doubled.
        inflater.inflate(StringResources.incidences, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutResources.fragment_incidences, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);

        // establece el color de los textos de botones
        ((Button) rootView.findViewById(IdResources.buttonRetry)).setTextColor(IncidenceClient.getInstance().getSession().getColor());
        ((RobotoButton) rootView.findViewById(IdResources.textViewNoIncidences)).setTextColor(IncidenceClient.getInstance().getSession().getColor());

        // el menú contextual de la lista
        listView = (ListView) rootView.findViewById(IdResources.listView);
        // Long-presses on the list then reach onCreateContextMenu, whose id check matches this
        // view.
        registerForContextMenu(listView);

        // progreso
        progressBar = (ProgressBar) rootView.findViewById(IdResources.progressBar);

        // reintentar descarga
        retryButton = (Button) rootView.findViewById(IdResources.buttonRetry);
        // Retry hides itself and reloads; IncidencesErrorReceiver shows it again when an error
        // broadcast arrives.
        retryButton.setOnClickListener(v -> {

            retryButton.setVisibility(View.GONE);
            refreshIncidences();
        });

        // ocultar el loading
        progressBar.setVisibility(View.GONE);

        // ir al botón para reportar una incidencia
        noIncidencesButton = (RobotoButton) rootView.findViewById(IdResources.textViewNoIncidences);
        noIncidencesButton.setOnClickListener(v -> {
            // The click can arrive after the fragment detaches, when getActivity returns null.
            if (getActivity() != null)
                ((SectionHost) getActivity()).showIncidenceReport();
        });

        // inicializa adaptador
        adapter = new IncidenceAdapter(this);
        listView.setAdapter(adapter);

        // cuando pulsan la lista ver los detalles
        listView.setOnItemClickListener((parent, view, position, id) -> {

            // The lookup goes by position in the same store the adapter reads, so the tapped row
            // and the incidence agree as long as the store has not reloaded since.
            Incidence incidence = IncidenceStore.getInstance().getIncidence(position);
            // sólo si hay incidencia seleccionada
            if (incidence != null) {
                Intent intent = new Intent(getActivity(), IncidenceDetailActivity.class);
                // The extra carries the list position, not the incidence id.
                intent.putExtra("INCIDENCE", position);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // abrir formulario para notificar incidencia
        if (item.getItemId() == IdResources.action_send) {
            ((SectionHost) getActivity()).showIncidenceReport();
            // Returning true stops the event here; other items go to the base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // deja de escuchar cuando se carguen las incidencias
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loadedReceiver);
        // Unregistering here pairs with registering in onResume, so broadcasts never reach the
        // views of a paused fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(errorReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // registrar el receptor
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loadedReceiver, new IntentFilter("SERVER_DID_LOAD_INCIDENCES"));
        // Registration comes before refreshIncidences, so a result broadcast sent during the
        // reload is not missed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(errorReceiver, new IntentFilter("SERVER_LOAD_INCIDENCES_ERROR"));
        // actualizar
        refreshIncidences();
    }
}
