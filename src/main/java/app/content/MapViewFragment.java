/*
 * Shows a Google map for an item and lets the user switch the map type from the options menu.
 * onViewCreated finds or adds a child MapFragment and builds a new MapController from the item
 * data. onResume resumes it, onDestroyView saves its camera position, and the menu dialog sets its
 * map type. The controller is rebuilt with each view, so it is null only before the first
 * onViewCreated.
 */
package app.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyvibex.smartcity.palamos.R;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.ResourceIds;
import app.map.MapController;

import com.google.android.gms.maps.MapFragment;

import org.json.JSONObject;

public class MapViewFragment extends DetailFragment implements FragmentFactory.Openable {
    private MapFragment mapFragment;
    /**
     * Set in onViewCreated, which runs before onResume and onDestroyView, the other methods here
     * that use it without a check.
     */
    private MapController mapController;

    public static MapViewFragment create(JSONObject js, AppFragment app) {
        MapViewFragment instance = new MapViewFragment();
        instance.bind(js, app);
        return instance;
    }

    @Override
    public Boolean isFragment() {
        return true;
    }

    @Override
    public void open(Activity activity) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item only appears after onResume calls setHasOptionsMenu.
        menu.add(
                Menu.NONE, IdResources.action_map_type, Menu.NONE,
                getText(R.string.map_type))
                .setIcon(ResourceIds.ic_menu_map_type)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.fragment_map, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mapController.saveCameraPosition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The null check ignores a tap that comes before any view has built the controller.
        if (item.getItemId() == IdResources.action_map_type && this.mapController != null) {
            final CharSequence[] items = {
                    getText(R.string.map_type_standard),
                    getText(R.string.map_type_satellite),
                    getText(R.string.map_type_terrain),
                    getText(R.string.map_type_hybrid)
            };

            // Show a dialog with the list of available map types.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getText(R.string.map_type));
            // Dialog rows 0 to 3 line up with map types 1 to 4, so one is subtracted for the
            // checked row. Satellite (2) preselects row 1.
            builder.setSingleChoiceItems(items, mapController.getMapType() - 1, (dialog, which) -> {
                // Map types: 1 standard, 2 satellite, 3 terrain, 4 hybrid.
                switch (which) {
                    // The row index plus one is the type: row 1 gives 2, row 2 gives 3 and row 3
                    // gives 4.
                    case 1:
                        mapController.setMapType(2);
                        break;
                    case 2:
                        mapController.setMapType(3);
                        break;
                    case 3:
                        mapController.setMapType(4);
                        break;
                    // Row 0, and any other index, falls back to standard (1).
                    default:
                        mapController.setMapType(1);
                        break;
                }

                dialog.dismiss();
            });

            AlertDialog alert = builder.create();
            // Tapping outside the dialog closes it with the map type unchanged.
            alert.setCanceledOnTouchOutside(true);
            alert.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asking for the menu here adds the map-type item once the fragment is resumed.
        this.setHasOptionsMenu(true);
        this.mapController.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The MapFragment is made with the first view. The child manager keeps it, and puts it
        // back in a recreated view.
        this.mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(IdResources.map);
        // No child fragment is found only the first time; later views reuse the one kept by the
        // child manager.
        if (this.mapFragment == null) {
            this.mapFragment = MapFragment.newInstance();

            // Insert the fragment into the layout.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(IdResources.map, this.mapFragment);
            transaction.commit();
        }

        // A new controller is built for each view, with the current activity and the map fragment.
        this.mapController = new MapController(this.getActivity(),
                this.mapFragment, this.getData(), this.getListener());

        this.mapController.moveToInitialPosition();
    }
}
