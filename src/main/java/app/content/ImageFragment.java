/*
 * Shows one zoomable image, fetched through the shared image loader from the API's image path and
 * fitted to the screen. When the item has a link, a single tap opens that content by id through
 * the listener.
 */
package app.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.IdResources;
import app.resources.LayoutResources;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.cyvibex.core.model.ApiClient;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import org.json.JSONObject;

public class ImageFragment extends DetailFragment implements FragmentFactory.Openable {

    private String imageUrl;
    private String link;

    public static ImageFragment newInstance(JSONObject data, AppFragment listener) {
        ImageFragment fragment = new ImageFragment();
        fragment.bind(data, listener);
        fragment.imageUrl = fragment.getData().optString("image");
        // optString gives an empty string for a missing key, so link is never null and the isEmpty
        // check below is enough.
        fragment.link = fragment.getData().optString("link");
        return fragment;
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
        View view = inflater.inflate(LayoutResources.fragment_image, container, false);
        ImageViewTouch imageView = (ImageViewTouch) view.findViewById(IdResources.imageView);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        // The stored image value is appended to the base URL after "resource/image/", so it must
        // be a path segment rather than a full URL.
        ImageLoader.getInstance().displayImage(ApiClient.baseUrl + "resource/image/"+imageUrl, imageView);

        // Without a link, no tap listener is set.
        if (!link.isEmpty())
        imageView.setSingleTapListener(() -> getListener().showContentById(link));

        return view;
    }
}
