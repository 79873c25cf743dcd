package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the picker, sticker and share screens.
 */
public class BaseActivity2 extends AppCompatActivity {
}
