package unnamed;

import android.support.multidex.MultiDexApplication;

/**
 * Base of the application classes: the support library's multidex application under the name
 * that JBCMultiDexApplication extends.
 */
public class MultiDexBaseApplication extends MultiDexApplication {
}
