/*
 * Plain stand-in for an outside SDK's start-up call, register(application, kits...), whose
 * library the tree does not hold. It keeps the application context and the registered kits;
 * nothing in the app reads them.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ServiceRegistry {
    private static Context context;
    private static final List<Object> kits = new ArrayList<Object>();

    private ServiceRegistry() {
    }

    public static synchronized void register(Context appContext, Object... services) {
        context = appContext.getApplicationContext();
        kits.addAll(Arrays.asList(services));
    }
}
