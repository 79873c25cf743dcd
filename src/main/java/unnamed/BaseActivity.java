package unnamed;

import android.app.Activity;

/**
 * Base of the editor and app-list screens. A plain Activity: the editors' request codes
 * (789900, 456123, 789922) are wider than the 16 bits that FragmentActivity accepts.
 */
public class BaseActivity extends Activity {
}
