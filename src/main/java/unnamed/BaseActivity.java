package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the editor and app-list screens.
 */
public class BaseActivity extends AppCompatActivity {
}
