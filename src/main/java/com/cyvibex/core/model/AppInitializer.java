package com.cyvibex.core.model;

import android.content.Context;

import b.c.a.a.c.g;
import b.c.a.a.c.h;
import b.c.a.a.f.ProviderInstaller;
import app.resources.ResourceIds;
import b.f.a.b.DisplayImageOptions;
import b.f.a.b.ImageLoader;
import b.f.a.b.ImageLoaderConfiguration;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class AppInitializer {
    private static Boolean initialized = false;

    /**
     * Runs once per process. The flag is set even when the TLS setup below fails.
     */
    public static void initialize(Context context) {
        if (!initialized) {
            // Make sure a security provider with TLS 1.2 support is installed.
            try {
                ProviderInstaller.installIfNeeded(context);
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (h e) {
                e.printStackTrace();
            } catch (g e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            // AppConfig must be created before getLoadedInstance is used below and before any
            // visibility check reads the locale.
            initialized = true;
            AppList.initInstance(context);
            AppConfig.getInstance(context);
            ActivityList.getOrCreateInstance(context);
            CyvibexService.getInstance(context);

            // Categories are loaded only when configured. The user id may be null if the key is
            // absent.
            if (AppConfig.getLoadedInstance().hasCustomCategories()) {
                CategoryList.getOrCreateInstance();
                CyvibexService.peekInstance().loadCategories(AppConfig.getLoadedInstance().getUserId());
            }

            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
            config.a(new DisplayImageOptions.Builder().b(ResourceIds.image_default)
                    .a(ResourceIds.image_error)
                    .a(true)
                    .b(true)
                    .a());
            config.a(new b.f.a.a.a.a.b_2(b.f.a.c.g.a(context)));
            // 50 * 1024 * 1024 = 52,428,800 bytes.
            config.b(50 * 1024 * 1024); // 50 Mb
            config.a(500);
            // 2 * 1024 * 1024 = 2,097,152 bytes.
            config.a(new b.f.a.a.b.a.b_2(2 * 1024 * 1024));
            config.c(2 * 1024 * 1024); // 2 Mb
            config.d(13);

            ImageLoaderConfiguration configuration = config.a();
            // Initialize ImageLoader with configuration.
            ImageLoader.a().a(configuration);
        }
    }

    /**
     * With a non-null context, getInstance starts the timer if idle before it is cancelled, so
     * tracking always ends stopped.
     */
    public static void stopLocationTracking(Context context){
        VisibilityFilter.getInstance(context).stopLocationUpdates();
    }
}
