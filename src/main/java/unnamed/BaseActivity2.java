package unnamed;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the picker, sticker and share screens. A FragmentActivity: the template browser pages
 * through support fragments (getSupportFragmentManager).
 */
public class BaseActivity2 extends FragmentActivity {
}
