/*
 * Feeds the grid of an ImageGalleryFragment. Each cell is a recycled ImageView that loads a server
 * thumbnail of the item's image, sized to one column's width.
 */
package app.content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.cyvibex.core.model.ApiClient;

class ThumbnailAdapter extends BaseAdapter {

    final ImageGalleryFragment owner;

    ThumbnailAdapter(ImageGalleryFragment owner) {
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return owner.items != null ? owner.items.length() : 0;
    }

    @Override
    public String getItem(int position) {
        return owner.getImageUrl(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView = convertView == null ? (ImageView)(new ImageView(owner.getActivity())) : (ImageView)convertView;

        // New cells get crop scaling and padding once; recycled views keep them.
        if (convertView == null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        }

        // The thumbnail URL ends with the column width in pixels: a 1080-pixel grid with 3 columns
        // requests width 360. Before layout the grid width is 0, so 0 is requested.
        ImageLoader.getInstance().displayImage(ApiClient.baseUrl + "resource/thumbnail/"+getItem(position)+"/"+(owner.grid.getWidth() / owner.columns), imageView);

        return imageView;
    }
}
