package app.incidence;

import android.app.Activity;

import app.Drawables;
import b.d.a.b.g;
import b.f.a.b.c.b_2;
import b.f.a.b.d_2;
import b.f.a.b.e_2;
import b.f.a.b.g_2;
import b.g.a.a.a_2;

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
    public static void start(Activity context, Category session, g<Boolean> callback) {

        // paquete de datos de la app
        IncidenceClient.getInstance().init(context.getApplicationContext(), session);

        // configuración de la app
        IncidencePreferences.getInstance().setContext(context);

        // configuración del loader de imágenes
        if (!e_2.a().b()) {

            // This block runs only while e_2.a().b() is false. Otherwise the existing
            // configuration is kept.
            d_2.a_2 cb = new d_2.a_2()  // configuración del loader de las imágenes
                    .c(true)
                    .b(Drawables.downloading_drawable)
                    .a(new b_2(300))
                    .a(true)
                    .b(true);

            // aplicar la configuración
            g_2 config = new g_2.a_2(context).a(cb.a()).a();
            e_2.a().a(config);
        }

        // se construye con el contexto y el nombre del paquete
        a_2.a_3 builder = new a_2.a_3();
        builder.a(context);
        builder.a(0);
        builder.a(context.getPackageName());
        builder.a(true);
        builder.a();

        // alguna llamada ?
        if (callback != null)
            IncidenceClient.getInstance().loadDefaults(callback);
    }
}
