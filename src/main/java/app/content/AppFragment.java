/*
 * Hosts one app's content. It starts loading the app after its first layout, shows a header with
 * the app's image and title, and swaps content fragments into the content container. Navigation
 * goes through showContentById, which resolves locale and content ids, then through showContent,
 * which waits for the RGPD confirmation and builds the fragment with FragmentFactory. The
 * resetBackStack flag decides whether the next content becomes a new root or is pushed onto the
 * back stack under its id. Those ids drive the header size on each back-stack change and the
 * content restored in onResume. AppLoadCallback and LayoutListener write its package fields
 * directly.
 */
package app.content;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.host.ToolbarHost;
import com.cyvibex.smartcity.palamos.R;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;
import app.ui.AppMenuHelper;
import app.dialog.LoadingDialog;

import com.koushikdutta.async.future.FutureCallback;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.AppList;
import com.cyvibex.core.model.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFragment extends Fragment {

    private Menu menu;
    private FrameLayout loadingFrame;
    KenBurnsView backgroundImage;
    private RelativeLayout infoContainer;
    TextView infoText;
    private ToolbarHost host;
    private LoadingDialog loadingDialog;
    private boolean rgpdDialogShown;
    private boolean localeDialogShown;
    /**
     * Back-stack entry names are content ids, because showContent pushes each content under its
     * own id. The top entry therefore tells applyHeaderVisibility which content is now visible. An
     * empty stack leaves the header as it is.
     */
    FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {
            if ((getFragmentManager() != null) && (getFragmentManager().getBackStackEntryCount() > 0)) {
                String backStateName =
                        getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                if (backStateName != null) {
                    applyHeaderVisibility(backStateName);
                }
            }
        }
    };
    /**
     * Filled by setPendingContent and consumed once by the next onResume, which then resets it to
     * null.
     */
    private JSONObject pendingContent = null;
    /**
     * True means the next content shown replaces everything and becomes the root; false means it
     * is pushed onto the back stack. It starts true so the first content becomes the root. It is
     * also read by showContentById for locale routing and by AlertContent through isResetPending.
     */
    private Boolean resetBackStack = true;
    String appId = null;
    App app = null;
    /**
     * Measured size of the header background image, written by LayoutListener before the first
     * updateUi. It is passed into the image URL format.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    FutureCallback<App> appCallback = new AppLoadCallback(this);

    public static AppFragment newInstance(String id) {
        AppFragment f = new AppFragment();
        f.appId = id;
        return f;
    }

    /**
     * The header gets its full dimension height only when the header is not hidden and sourceId is
     * the default content id. Any other content collapses it to the toolbar's height. Example: the
     * default id is "10" and the user opens "12", so params.height becomes the toolbar height.
     * Opening "10" again restores header_height.
     */
    private void applyHeaderVisibility(String sourceId) {
        if ((app == null) && (appId != null)) {
            AppList.getInstance().getApp(appId);
        } else if (getActivity() != null) {
            ViewGroup tb = ((ToolbarHost) getActivity()).getToolbar();
            if (app != null) {
                infoContainer.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoContainer.getLayoutParams();
                if (app.hiddenHeader() || (!sourceId.equals(app.getDefaultContentId()))) {
                    params.height = host.getToolbar().getHeight();
                    // When collapsed, the info container is hidden entirely if the config runs
                    // app-in-app or the app is the config's own public app.
                    if ((AppConfig.getLoadedInstance().isAppInApp()) ||
                            (app.getPublicId().equals(AppConfig.getLoadedInstance().getPublicId()))) {
                        infoContainer.setVisibility(View.GONE);
                    }
                } else {
                    params.height = getResources().getDimensionPixelSize(R.dimen.header_height);
                    // On the full-height header, the toolbar is disabled when the menu is
                    // disabled, and the Ken Burns animation is paused unless the app asks for an
                    // animated header.
                    if ((!AppConfig.getLoadedInstance().isMenuEnabled()) &&(tb != null)) {
                        tb.setEnabled(false);
                    }
                    if (!app.isHeaderAnimated()) {
                        backgroundImage.pause();
                    }
                }
                infoContainer.setLayoutParams(params);
            } else if (!AppConfig.getLoadedInstance().isMenuEnabled()){
                if (tb != null) {
                    tb.setEnabled(true);
                }
            }
        }
    }

    /**
     * Returns "" when the back stack is empty. onResume treats "" like "-1", as a signal to start
     * again from the root.
     */
    private String currentBackStackName() {
        String currentBackstackName = "";
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            currentBackstackName = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() -
                    1).getName();
        }
        return currentBackstackName;
    }

    /**
     * updateUi is called after load and after layout. It hides the info text, sets the title and
     * loads the background image. When the app is still null, it shows the info text cleared
     * instead.
     */
    final void updateUi() {
        if (app != null) {
            infoText.setVisibility(View.GONE);
            updateTitle();
            if (app.getImageUrl().isEmpty()) {
                backgroundImage.setVisibility(View.INVISIBLE);
            } else {
                backgroundImage.setVisibility(View.VISIBLE);
                // The image URL is used as a format string with the measured width and height as
                // its two arguments. Results are cached in memory and on disk.
                ImageLoader.getInstance().displayImage(String.format(app.getImageUrl(), screenWidth, screenHeight),
                        backgroundImage,
                        new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build());

            }
            app.getTheme().applyHeader(infoContainer, backgroundImage);
            // Rebuilds the options menu, since onCreateOptionsMenu only inflates items once the
            // app is set.
            getActivity().invalidateOptionsMenu();
        } else {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText("");
        }
    }

    /**
     * Does nothing until onAttach has found a ToolbarHost. The title shows the loading string
     * while the app is null and is empty when the app hides its title header.
     */
    private void updateTitle() {
        if (this.host != null) {
            String title;
            if (app == null) {
                title = getString(R.string.app_loading);
            } else if (this.app.hiddenTitleHeader()) {
                title = "";
            } else {
                title = this.app.getTitle();
            }
            host.setToolbarTitle(title);
        }
    }

    /**
     * Does nothing while the app is not loaded. Locales are consulted only for root navigation,
     * that is while resetBackStack is true. A single locale always replaces the requested id with
     * its contentId. With several locales, the saved locale code picks the matching entry's
     * contentId. An empty code, or one that matches no entry, opens the language dialog instead.
     */
    public void showContentById(String contentId) {
        if (app != null) {
            boolean showLanguageDialog = false;
            if (this.resetBackStack && (this.app.getLocales().length() > 0)) {
                if (this.app.getLocales().length() == 1) {
                    contentId = ((JSONObject) this.app.getLocales().opt(0)).optString("contentId");
                } else if (this.app.getLocales().length() > 1) {
                    String localeCode = AppConfig.getLoadedInstance().getLocaleCode();
                    if (localeCode.isEmpty()) {
                        showLanguageDialog = true;
                    } else {
                        boolean exists = false;
                        // The loop does not stop at a match, so if two locales share a code the
                        // last one's contentId is used.
                        for (int i = 0; i < this.app.getLocales().length(); i++) {
                            if (((JSONObject) this.app.getLocales().opt(i)).optString("code").equals(localeCode)) {
                                contentId = ((JSONObject) this.app.getLocales().opt(i)).optString("contentId");
                                exists = true;
                            }
                        }
                        if (!exists) {
                            showLanguageDialog = true;
                        }
                    }
                }
            }
            if (showLanguageDialog) {
                // The loading frame, tinted with the logo's average color, covers the content
                // while the language is being chosen.
                this.loadingFrame.setVisibility(View.VISIBLE);
                this.loadingFrame.setBackgroundColor(Color.parseColor(this.app.getLogoAverageColor()));
                showLanguageDialog();
            } else {
                // An id the app does not recognise as its own falls back to the app's default
                // content.
                if (app.checkOwnContentId(contentId)) {
                    showContent(this.app.getContent(contentId, true));
                } else {
                    showContent(this.app.getDefaultContent());
                }

            }
        }
    }

    public void onContentSelected(JSONObject c) {
        if (c != null) {
            applyHeaderVisibility(c.optString("id"));
        }
    }

    /**
     * Until the app has confirmed RGPD, no content is shown. The dialog is raised once, and
     * rgpdDialogShown stops it stacking on repeated calls. OK stores and saves the confirmation,
     * then calls showContent again with the same content. The read button opens baseUrl + "/rgpd/"
     * + publicId in a browser. After that, the flag stays set until onPause clears it, so further
     * calls show nothing.
     */
    public void showContent(JSONObject content) {
        if (!this.app.hasConfirmedRGPD()) {
            if (!this.rgpdDialogShown) {
                this.rgpdDialogShown = true;
                new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_rgpd_title)
                        .setMessage(R.string.dialog_rgpd_message).setNeutralButton(R.string.dialog_rgpd_read, (dialog, which) -> {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(ApiClient.baseUrl + "/rgpd/" + app.getPublicId()));
                    startActivity(it);
                }).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    rgpdDialogShown = false;
                    app.confirmRGPD();
                    app.save();
                    showContent(content);
                }).show();
            }
        } else {
            try {
                this.loadingFrame.setVisibility(View.GONE);

                if (this.getFragmentManager() != null) {
                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    if (content != null) {
                        // Links and videos shown as the default content are opened internally
                        if (content.optString("id").equals(this.app.getDefaultContentId())) {
                            try {
                                // Only kinds "lk" and "vd" are changed. The content node's data
                                // object gets external set to false.
                                if (content.optString("kind").equals("lk")) {
                                    JSONObject data = content.optJSONObject("data");
                                    data.put("external", false);
                                    content.put("data", data);
                                } else if (content.optString("kind").equals("vd")) {
                                    JSONObject data = content.optJSONObject("data");
                                    data.put("external", false);
                                    content.put("data", data);
                                }
                            } catch (JSONException ignored) {

                            }
                        }
                        // Going back to the default content clears the back stack instead of adding to it
                        if (!resetBackStack && content.optString("id").equals(this.app.getDefaultContentId()) &&
                                (getFragmentManager().getBackStackEntryCount() > 0)) {
                            // Pops every entry, including the first, synchronously. The flag is
                            // set back to true so the next showContent starts a new root.
                            getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            resetBackStack = true;
                            return;
                        }
                        Fragment fragment = FragmentFactory.createFragment(content, this);
                        // When the factory returns no fragment, the transaction is left
                        // uncommitted and nothing changes.
                        if (fragment == null) return;
                        trans.replace(IdResources.contentContainer, fragment, content.optString("id"));
                        // For a new root, every existing entry is popped synchronously before the
                        // replace is committed, so the root has no back entry. The flag then turns
                        // false, so later contents are pushed under their id, which is the name
                        // the back-stack listener and currentBackStackName read.
                        if (resetBackStack) {
                            while (getFragmentManager().getBackStackEntryCount() != 0) {
                                getFragmentManager().popBackStackImmediate();
                            }
                            resetBackStack = false;
                        } else {
                            trans.addToBackStack(content.optString("id"));
                        }
                    } else {
                        // A null content is still handed to the factory. Its fragment replaces the
                        // container without being tagged or pushed.
                        Fragment fragment = FragmentFactory.createFragment(null, this);
                        if (fragment == null) return;
                        trans.replace(IdResources.contentContainer, fragment);
                    }
                    trans.commit();
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Resolves the content now but shows it only on the next onResume. There it replaces the
     * current top entry.
     */
    public void setPendingContent(String fragmentId) {
        pendingContent = app.getContent(fragmentId, true);
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public App getApp() {
        return app;
    }

    /**
     * AlertContent reads this to decide whether to add its close button.
     */
    public boolean isResetPending(){
        return resetBackStack;
    }

    /**
     * Guarded by localeDialogShown, so only one dialog is open at a time; the flag clears when a
     * language is picked. The dialog cannot be cancelled, so one of the listed locales must be
     * chosen. Choosing the locale already saved only closes the list. Choosing another one saves
     * its code, forces a new root and shows that locale's contentId.
     */
    public void showLanguageDialog() {
        if (!this.localeDialogShown) {
            this.localeDialogShown = true;
            final JSONArray locales = this.app.getLocales();
            CharSequence[] tl = new CharSequence[locales.length()];
            for (int i = 0; i < locales.length(); i++) {
                tl[i] = ((JSONObject) locales.opt(i)).optString("name");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(R.string.app_language);
            builder.setItems(tl, (dialog, which) -> {
                localeDialogShown = false;
                if (!AppConfig.getLoadedInstance().getLocaleCode().equals(((JSONObject) locales.opt(which)).optString("code"))) {
                    AppConfig.getLoadedInstance().saveLocaleCode(((JSONObject) locales.opt(which)).optString("code"));
                    resetBackStack = true;
                    showContentById(((JSONObject) locales.opt(which)).optString("contentId"));
                }
            }).setCancelable(false);
            builder.show();
        }
    }

    public void showLoading() {
        if (this.loadingDialog == null) {
            loadingDialog = LoadingDialog.open(getActivity());
        }
    }

    /**
     * The host is set only when the activity implements ToolbarHost. Without one, updateTitle does
     * nothing here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if ((activity instanceof ToolbarHost)) {
            this.host = ((ToolbarHost) activity);
        }
        updateTitle();
    }

    /**
     * The menu is cleared first, so no items appear until the app is loaded. The inflated menu is
     * kept for onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        if (app != null) {
            inflater.inflate(StringResources.app, menu);
            AppMenuHelper.prepareOptionsMenu(menu, app);
            this.menu = menu;
        }
    }

    /**
     * Only binds the views here. The app load is started by LayoutListener after the first layout
     * pass, once the background image has a size.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutResources.fragment_app, container, false);
        setHasOptionsMenu(true);
        this.loadingFrame = (FrameLayout) rootView.findViewById(IdResources.loadingFrame);
        this.infoContainer = (RelativeLayout) rootView.findViewById(IdResources.layoutInfoContainer);
        this.backgroundImage = (KenBurnsView) rootView.findViewById(IdResources.imageViewInfoBackground);
        this.infoText = (TextView) rootView.findViewById(IdResources.textViewInfo);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this,rootView));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        super.onDestroyView();
    }

    /**
     * AppMenuHelper gets the first chance to handle the item, together with the current back-stack
     * name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!AppMenuHelper.handleOptionsItem(getActivity(), this.menu, item, app,currentBackStackName(), this)) {
            if (item.getItemId() == android.R.id.home) {
                // popBackStack is asynchronous, so the count stays the same during the loop. One
                // pop is queued per existing entry, which empties the stack.
                for (int i = 0; i < getActivity().getFragmentManager().getBackStackEntryCount(); i++) {
                    getActivity().getFragmentManager().popBackStack();
                }
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The back-stack listener is attached only while resumed. Clearing rgpdDialogShown lets the
     * RGPD prompt appear again after the next resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        rgpdDialogShown = false;
    }

    /**
     * There are three cases. A pending content pops the current top entry and is shown. An empty
     * stack, or a top named "-1", forces a new root from appId; this does nothing while the app is
     * still null. A top entry with no fragment tagged by its name is rebuilt from that id.
     */
    @Override
    public void onResume() {
        super.onResume();
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
        String backStateName = currentBackStackName();
        if (pendingContent != null) {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
            showContent(pendingContent);
            pendingContent = null;
        } else if ((backStateName.isEmpty()) || (backStateName.equals("-1"))) {
            resetBackStack = true;
            showContentById(appId);
        } else if (getFragmentManager().findFragmentByTag(backStateName) == null) {
            showContentById(backStateName);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ((app != null) && (getActivity() != null)) {
            app.configureTheme((ToolbarHost) getActivity());
            app.getTheme().styleBackground(view);
        }
    }

}
