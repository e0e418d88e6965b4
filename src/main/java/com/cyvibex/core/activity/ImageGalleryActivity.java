/*
 * Shows a swipeable pager of images from the URL list in the IMAGE_LIST extra, opening at
 * SELECTED_IMAGE_INDEX, or at the first image when that extra is absent.
 */
package com.cyvibex.core.activity;

import android.app.Activity;
import android.os.Bundle;

import app.resources.IdResources;
import app.resources.LayoutResources;

import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class ImageGalleryActivity extends Activity {
	private GalleryViewPager galleryPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activity_image_gallery);

		ArrayList<String> images = getIntent().getStringArrayListExtra(
				"IMAGE_LIST");
		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, images);
		galleryPager = (GalleryViewPager) findViewById(IdResources.image_gallery);
		// The pager keeps up to three pages loaded on each side of the current one, so nearby
		// images don't reload while swiping.
		galleryPager.setOffscreenPageLimit(3);
		galleryPager.setAdapter(pagerAdapter);

		int selectedImageIndex = getIntent().getIntExtra(
				"SELECTED_IMAGE_INDEX", 0);
		galleryPager.setCurrentItem(selectedImageIndex);
	}
}
