/*
 * Feeds a ListView from the IncidenceStore singleton, reading the count and the items from it on
 * every call, so the owning fragment only has to call notifyDataSetChanged after the store
 * reloads. Each row is inflated once and then recycled through a ViewHolder kept in the view's
 * tag, and the first row gets extra top padding.
 */
package app.incidences.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.IdResources;
import app.resources.LayoutResources;
import com.cyvibex.smartcity.palamos.R;
import app.incidence.Incidence;
import app.incidence.IncidenceStore;

/**
 * Lista de incidencias de usuario
 *
 */
class IncidenceAdapter extends BaseAdapter {
    /**
     * The fragment supplies the Activity used to inflate rows and to read the padding dimension,
     * so getView needs the fragment attached.
     */
    final IncidencesFragment fragment;

    IncidenceAdapter(IncidencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return IncidenceStore.getInstance().getCount();
    }

    @Override
    public Incidence getItem(int i) {
        return IncidenceStore.getInstance().getIncidence(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the list position, so ids shift whenever the store reloads in a
        // different order.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder lHolder;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // child views are looked up once and cached in the holder.
        if (convertView == null) {

            convertView = LayoutInflater.from(fragment.getActivity()).inflate(LayoutResources.row_incidence, viewGroup, false);

            // create viewHolder
            lHolder = new ViewHolder();
            lHolder.rootView = convertView;
            lHolder.typeText = (TextView) convertView.findViewById(IdResources.textViewType);
            lHolder.idText = (TextView) convertView.findViewById(IdResources.textViewId);
            lHolder.stateText = (TextView) convertView.findViewById(IdResources.textViewState);
            lHolder.dateText = (TextView) convertView.findViewById(IdResources.textViewDate);
            lHolder.changedImage = (ImageView) convertView.findViewById(IdResources.imageViewChanged);

            convertView.setTag(lHolder);

        } else
            lHolder = (ViewHolder) convertView.getTag();

        // la primera vista necesita un poco de espacio encima
        if (i == 0)
            lHolder.rootView.setPadding(0, (int) fragment.getActivity().getResources().getDimension(R.dimen.description_height), 0, 0);
        else
            lHolder.rootView.setPadding(0, 0, 0, 0);

        // establecer los datos
        Incidence incidence = getItem(i);

        lHolder.typeText.setText(incidence.getName());
        lHolder.idText.setText(incidence.getNumberLabel());
        lHolder.stateText.setText(incidence.getState().getName());
        // Color.parseColor throws IllegalArgumentException when the state's color string is not a
        // recognised color, so binding this row would fail.
        lHolder.stateText.setBackgroundColor(Color.parseColor(incidence.getState().getColor()));
        lHolder.dateText.setText(incidence.getCreationDate());
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout is the same
        // whether or not the incidence changed.
        lHolder.changedImage.setVisibility(incidence.isChanged() ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    // ***************************
    // ****** ViewHolder *********
    // ***************************
    class ViewHolder {
        public View rootView;
        public TextView typeText;
        public TextView idText;
        public TextView stateText;
        public TextView dateText;
        public ImageView changedImage;
    }
}
