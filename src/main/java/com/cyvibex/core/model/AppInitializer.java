/*
 * Performs one-time process startup. It installs a security provider with TLS 1.2 support, creates
 * the model singletons, optionally starts loading categories, and configures the shared
 * ImageLoader. A static flag makes repeat calls do nothing. The order matters:
 * AppConfig.getInstance and ApiClient.getInstance must run before getLoadedInstance and
 * peekInstance are read in the category step.
 */
package com.cyvibex.core.model;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import app.resources.ResourceIds;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class AppInitializer {
    /**
     * Static, so it stays set for the life of the process.
     */
    private static Boolean initialized = false;

    public static void initialize(Context context) {
        if (!initialized) {
            // Make sure a security provider with TLS 1.2 support is installed.
            try {
                ProviderInstaller.installIfNeeded(context);
                // Creating a TLSv1.2 context and engine checks that the protocol is available.
                // Every listed failure is only printed, and startup continues.
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            initialized = true;
            AppList.initInstance(context);
            AppConfig.getInstance(context);
            ActivityList.getOrCreateInstance(context);
            ApiClient.getInstance(context);

            if (AppConfig.getLoadedInstance().hasCustomCategories()) {
                CategoryList.getOrCreateInstance();
                // getUserId may be null when the property is absent.
                ApiClient.peekInstance().loadCategories(AppConfig.getLoadedInstance().getUserId());
            }

            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
            config.defaultDisplayImageOptions(new DisplayImageOptions.Builder().showImageOnLoading(ResourceIds.image_default)
                    .showImageOnFail(ResourceIds.image_error)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build());
            config.diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(context)));
            // 50 * 1024 * 1024 = 52,428,800 bytes.
            config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
            config.diskCacheFileCount(500);
            // 2 * 1024 * 1024 = 2,097,152 bytes.
            config.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
            config.memoryCacheSize(2 * 1024 * 1024); // 2 Mb
            config.memoryCacheSizePercentage(13);

            ImageLoaderConfiguration configuration = config.build();
            // Initialize ImageLoader with configuration.
            ImageLoader.getInstance().init(configuration);
        }
    }

    /**
     * getInstance with a non-null context first calls startLocationUpdates, so when no timer
     * exists this creates one and then cancels it at once.
     */
    public static void stopLocationTracking(Context context){
        VisibilityFilter.getInstance(context).stopLocationUpdates();
    }
}
