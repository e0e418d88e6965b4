/*
 * Hosts a single AppFragment for the app whose id arrives in the APP_PUBLIC_ID extra, under a
 * toolbar whose up button closes the activity. onCreate initializes the shared ApiClient and
 * AppConfig if either is missing before any content is built. While the activity is resumed, it
 * listens for local APP_RELATED broadcasts, which AppRelatedReceiver turns into a new AppActivity.
 * It also passes file-chooser results to the pending callback kept in FileChooserHolder.
 */
package com.cyvibex.core.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.ResourceIds;
import app.content.AppFragment;
import app.host.ToolbarHost;

import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.AppInitializer;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.core.model.FileChooserHolder;

public class AppActivity extends AppCompatActivity implements ToolbarHost {
	/**
	 * Each activity has its own receiver, registered only between onResume and onPause.
	 */
	private BroadcastReceiver relatedAppReceiver = new AppRelatedReceiver(this);
	private AppFragment contentFragment;
	private Toolbar toolbar;

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	public void setToolbarTitle(String title) {
		this.toolbar.setTitle(title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The callback gets the chosen file, or null when the chooser was cancelled or returned no
	    // data; either way it is answered once and then dropped.
	    if (requestCode == 1) {
	        if (FileChooserHolder.getInstance().filePathCallback == null) return;
	        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
	        FileChooserHolder.getInstance().filePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
	        FileChooserHolder.getInstance().filePathCallback = null;
        }
    }

	@Override
	public void onBackPressed() {
		// Back pops fragments pushed onto the back stack before it leaves the activity.
		if (getFragmentManager().getBackStackEntryCount() > 0)
			getFragmentManager().popBackStack();
		else
			super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.activity_app);
		toolbar = (Toolbar) this.findViewById(IdResources.toolbar_app);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(
				getResources().getDrawable(ResourceIds.ic_close));

		if (ApiClient.peekInstance() == null
				|| AppConfig.getLoadedInstance() == null) {
			AppInitializer.initialize(this);
		}

		if (getIntent().getStringExtra("APP_PUBLIC_ID") != null) {
			if (contentFragment == null)
				contentFragment = AppFragment.newInstance(getIntent()
						.getStringExtra("APP_PUBLIC_ID"));
			// The content fragment is only placed when nothing has been pushed onto the back
			// stack.
			if (getFragmentManager().getBackStackEntryCount() == 0) {
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(IdResources.appContainer,
						contentFragment);
				transaction.commit();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // close button clicked
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(relatedAppReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only broadcasts sent through LocalBroadcastManager with action APP_RELATED reach the
		// receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				relatedAppReceiver,
				new IntentFilter("APP_RELATED"));
	}

}
