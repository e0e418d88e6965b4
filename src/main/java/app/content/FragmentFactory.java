/*
 * Turns a content item's JSON into something the app can open. createItem picks a constructor by
 * the item's "kind" code, and createFragment falls back to ErrorFragment when no kind matches or
 * creation fails. Objects that report isFragment are returned to be shown as fragments. The rest
 * are opened by a delayed call, and createFragment returns null for them, so callers must handle a
 * null fragment.
 */
package app.content;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;

import org.json.JSONObject;

public class FragmentFactory {

    /**
     * Contract for each content kind. isFragment tells createFragment whether to return the object
     * as a Fragment, in which case it must extend Fragment or the cast fails, or to call open
     * instead.
     */
    public interface Openable {
        Boolean isFragment();
        void open(Activity activity);
    }

    public static Fragment createFragment(JSONObject item, AppFragment listener) {
        Openable created = createItem(item, listener);
        // kinds without a handler get the fallback content
        if (created == null) {
            created = ErrorFragment.newInstance(item, listener);
        }
        // Copied to a final local so the anonymous Runnable below can capture it.
        final Openable openable = created;

        Boolean isFragment = openable.isFragment();
        // Boolean is unboxed here, so a null from isFragment would throw.
        if (isFragment) {
            return (Fragment)openable;
        } else {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms later on the looper of the thread that called createFragment;
                    // new Handler() needs that thread to have a looper. The activity is read when
                    // the runnable fires, not when it is posted.
                    openable.open(listener.getActivity());
                }
            }, 100 /* milliseconds */);
        }

        // Null means nothing is to be shown as a fragment, because the content is opened through
        // open().
        return null;
    }

    public static Openable createItem(JSONObject item, AppFragment listener) {

        try {
            Openable result = null;
            // getString throws when "kind" is missing, and the catch below turns that into null.
            String kind = item.getString("kind");

            // Unknown kinds leave result null, and the caller then substitutes ErrorFragment.
            switch (kind) {
                case "lk":
                    result = WebLinkFragment.create(item, listener);
                    break;
                case "dl":
                    result = DetailListFragment.newInstance(item, listener);
                    break;
                case "fd.Detail":
                    result = FeedDetailFragment.newInstance(item, listener);
                    break;
                case "fd":
                    result = FeedListFragment.newInstance(item, listener);
                    break;
                case "rl":
                    result = RelatedAppFragment.create(item, listener);
                    break;
                case "ce":
                    result = EventFragment.create(item, listener);
                    break;
                case "sc":
                    result = HtmlFragment.create(item, listener);
                    break;
                case "ct":
                    result = ContactFragment.newInstance(item, listener);
                    break;
                case "mp":
                    result = MapViewFragment.create(item, listener);
                    break;
                case "tf":
                    result = TextFragment.create(item, listener);
                    break;
                case "vd":
                    result = VideoFragment.create(item, listener);
                    break;
                case "cf":
                    result = ContactFormFragment.create(item, listener);
                    break;
                case "ca":
                    result = CallFragment.create(item, listener);
                    break;
                case "mt":
                    result = EmailFragment.create(item, listener);
                    break;
                case "im":
                    result = ImageFragment.newInstance(item, listener);
                    break;
                case "gi":
                    result = ActivityLauncherFragment.newInstance(item, listener);
                    break;
                case "ac":
                    result = ActionContent.create(item, listener);
                    break;
                case "ly":
                    result = RecyclerFragment.newInstance(item, listener);
                    break;
                case "ig":
                    result = ImageGalleryFragment.newInstance(item, listener);
                    break;
                case "ln":
                    result = ContentFactory.create(item, listener);
                    break;
                case "pd":
                    result = PdfFragment.create(item, listener);
                    break;
                case "al":
                    result = AlertContent.create(item, listener);
                    break;
                case "qr":
                    result = ContentFactory2.createFragment(item, listener);
                    break;
            }

            return result;
        } catch (Exception ex) {
            // An exception from any constructor, including parse errors, also yields null, so a
            // broken item gets the fallback content instead of crashing.
            return null;
        }
    }

}
