/*
 * Shows the activity_collage_drawer layout on top of BaseActivity2 and adds no behavior beyond
 * setting the content view.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.os.Bundle;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.BaseActivity2;

public class CollageDrawerActivity extends BaseActivity2 {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_collage_drawer);
    }
}
