/*
 * Shows the item's images as a thumbnail grid, with the column count taken from the data.
 * ThumbnailAdapter supplies the cells and reads this fragment's items, columns and grid fields
 * directly. Tapping any cell starts ImageGalleryActivity with the full list of image URLs and the
 * tapped index.
 */
package app.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import app.resources.IdResources;
import app.resources.LayoutResources;

import com.cyvibex.core.activity.ImageGalleryActivity;
import com.cyvibex.core.model.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageGalleryFragment extends DetailFragment implements FragmentFactory.Openable {

    BaseAdapter adapter;
    int columns;
    GridView grid;
    JSONArray items;

    public ImageGalleryFragment() {
        // The adapter is made in the constructor, before items are bound. It reads items on every
        // call, so it sees the array set later by newInstance.
        this.adapter = new ThumbnailAdapter(ImageGalleryFragment.this);
    }

    public static ImageGalleryFragment newInstance(JSONObject data, AppFragment listener) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        fragment.bind(data, listener);
        // cols is parsed as an integer. A missing key gives "" and parseInt throws; createItem
        // catches that, so the item falls back to ErrorFragment.
        fragment.columns = Integer.parseInt(fragment.getData().optString("cols"));
        fragment.items = fragment.getData().optJSONArray("items");
        return fragment;
    }

    final String getImageUrl(int position) {
        // Returns the raw image value, not a URL; callers add the base path.
        return items.optJSONObject(position).optString("image");
    }

    @Override
    public Boolean isFragment() {
        return true;
    }

    @Override
    public void open(Activity activity) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragment_image_gallery, container, false);
        grid = (GridView) view.findViewById(IdResources.gridView);
        grid.setNumColumns(this.columns);
        grid.setAdapter(this.adapter);
        grid.setOnItemClickListener((AdapterView<?> adapterView, View itemView, int position, long id) -> {
            Context context = getActivity();
            ArrayList<String> imageList = new ArrayList<>();
            // Full image URLs for all items are built on each tap, so the gallery can page through
            // every image starting at the tapped one.
            for (int i = 0; i < items.length(); i++)
                imageList.add(ApiClient.baseUrl + "resource/image/" + getImageUrl(i));
            Intent intent = new Intent(context, ImageGalleryActivity.class);
            intent.putStringArrayListExtra("IMAGE_LIST", imageList);
            intent.putExtra("SELECTED_IMAGE_INDEX", position);
            startActivity(intent);
        });

        return view;
    }
}
