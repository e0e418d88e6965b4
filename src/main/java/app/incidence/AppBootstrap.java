package app.incidence;

import android.app.Activity;
import android.content.Context;

import app.resources.ResourceIds;
import com.koushikdutta.async.future.FutureCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * Inicializa los datos por defecto y la configuraciones.
 *
 */
public class AppBootstrap {

    /**
     * Inicializa la app.
     *
     * @param context Contexto
     * @param session La sesión del usuario
     * @param callback Llamada
     */
    public static void start(Activity context, Category session, FutureCallback<Boolean> callback) {

        // paquete de datos de la app
        IncidenceClient.getInstance().init(context.getApplicationContext(), session);

        // configuración de la app
        IncidencePreferences.getInstance().setContext(context);

        // configuración del loader de imágenes
        if (!ImageLoader.getInstance().isInited()) {

            // This block runs only while the loader is not initialised. Otherwise the existing
            // configuration is kept.
            DisplayImageOptions.Builder cb = new DisplayImageOptions.Builder()  // configuración del loader de las imágenes
                    .resetViewBeforeLoading(true)
                    .showImageOnLoading(ResourceIds.downloading_drawable)
                    .displayer(new RoundedBitmapDisplayer(300))
                    .cacheInMemory(true)
                    .cacheOnDisk(true);

            // aplicar la configuración
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(cb.build()).build();
            ImageLoader.getInstance().init(config);
        }

        // se construye con el contexto y el nombre del paquete
        Prefs.Builder builder = new Prefs.Builder();
        builder.setContext(context);
        builder.setMode(Context.MODE_PRIVATE);
        builder.setPrefsName(context.getPackageName());
        builder.setUseDefaultSharedPreference(true);
        builder.build();

        // alguna llamada ?
        if (callback != null)
            IncidenceClient.getInstance().loadDefaults(callback);
    }
}
