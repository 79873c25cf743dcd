/*
 * Shows the picture at CollageUtils.savedImagePath and lets the user share it. onCreate turns that
 * path into a File, decodes it into the preview and keeps the File. The share click reuses that
 * File, checks it still exists, and sends it as a content URI through a chooser.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.BaseActivity2;
import unnamed.CollageUtils;

/**
 * Opened by every editor after a save and by My Creations: shows the picture at
 * CollageUtils.savedImagePath and hands it to the system share sheet through the app's
 * FileProvider.
 */
public class PhotoShareNewActivity extends BaseActivity2 implements View.OnClickListener {

    Context context;
    ImageView imgShare;
    private File imageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_share_new);
        context = this;
        imgShare = (ImageView) findViewById(R.id.img_share_velderex);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.txt_share_velderex).setOnClickListener(this);

        if (CollageUtils.savedImagePath != null) {
            imageFile = new File(CollageUtils.savedImagePath.replace("file://", ""));
            // decodeFile returns null for a missing or unreadable file, so the preview then stays
            // empty instead of failing.
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
            imgShare.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_share_velderex:
                // imageFile is null when no path was set at creation; exists() also catches a file
                // deleted since then.
                if (imageFile == null || !imageFile.exists()) {
                    Toast.makeText(context, R.string.share_missing_velderex, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The authority must match a FileProvider declared for this package, and the file
                // must lie under its configured paths, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".provider", imageFile);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this grant the receiving app cannot open the content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share_title_velderex)));
                break;
            default:
                break;
        }
    }
}
