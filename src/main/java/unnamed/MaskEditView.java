/*
 * Builds the magazine-template editing screen: a frame layout with up to five masked slot views,
 * each showing one photo cut to a template mask, under a moby frame image. The constructor decodes
 * the picked photos into the static photoBitmap fields and, once slot 1 has a photo, starts
 * LoadMaskTask. That task decodes the template art for CollageUtils.magazineTemplateIndex off the
 * main thread, then sizes, places and fills the slots and wires their listeners. Slot state lives
 * in public static fields shared with the select and swap listener classes, and CollageUtils.psKey
 * names the slot the option dialog acts on. Dialog options either start activities for gallery,
 * camera, filter and rotate, whose results return to the hosting activity, or act here by clearing
 * a slot or showing the swap labels.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.FilterActivity;
import velderex.photomixer.photoeditor.collagemaker.activity.MagazinEditActivity;
import velderex.photomixer.photoeditor.collagemaker.activity.PhotoBaseCustomeMegazinGalleryActivity;
import velderex.photomixer.photoeditor.collagemaker.activity.RotateActivity;
import velderex.photomixer.photoeditor.collagemaker.activity.megazin.PanZoomViewDraw;

/**
 * Also serves as the click listener for the six options of the dialog that showDialog builds. The
 * views and bitmaps of each slot are public static, so the listener classes reach them without a
 * reference to this view. Because they are static, values left by an earlier instance stay until
 * overwritten: the constructor assigns photoBitmap2 to photoBitmap5 only for the picked URIs that
 * are present.
 */
public final class MaskEditView extends FrameLayout implements View.OnClickListener {
    /**
     * FileProvider content URI of the file the camera app is asked to write. It is set together
     * with outputUri each time the camera option manages to create its file.
     */
    public static Uri cameraUri;
    /**
     * Slot views 1 to 5, bound to ivMaskImage to ivMaskImage4. The psKey values reuse these id
     * names, so "ivMaskImage" means slot 1 and "ivMaskImage4" means slot 5.
     */
    public static PanZoomViewDraw maskView1;
    public static PanZoomViewDraw maskView2;
    public static PanZoomViewDraw maskView3;
    public static PanZoomViewDraw maskView4;
    public static PanZoomViewDraw maskView5;
    /**
     * Holds the same URI as cameraUri after a camera launch. It is set back to null when the
     * camera file could not be created, while cameraUri keeps its older value.
     */
    public static Uri outputUri;
    /**
     * Decoded, EXIF-rotated, mutable photos for slots 1 to 5, filled by the constructor.
     * onPostExecute hands them to the slot views, the remove option sets one back to null, and the
     * swap listeners change only the views, never these fields.
     */
    public static Bitmap photoBitmap1;
    public static Bitmap photoBitmap2;
    public static Bitmap photoBitmap3;
    public static Bitmap photoBitmap4;
    public static Bitmap photoBitmap5;
    /**
     * Swap labels, one per slot. Each is laid over its slot with that slot's layout params. The
     * switch option makes them visible, and a click on label N swaps slot N with the slot named by
     * psKey.
     */
    public static TextView label1;
    public static TextView label2;
    public static TextView label3;
    public static TextView label4;
    public static TextView label5;
    /**
     * Absolute path of the camera output file, set right after the file is created and before its
     * URI is built.
     */
    public static String cameraImagePath;
    /**
     * Bound in the constructor. StickerTouchListener redraws it whenever the moby image is
     * touched.
     */
    public static StickerView stickerView;
    /**
     * Scaled masks for slots 2 to 5, read from mask1.png to mask4.png. They are static, so a band
     * that loads fewer masks leaves the values of an earlier load in place. onPostExecute reads
     * only the masks that its own band loaded.
     */
    public static Bitmap maskBitmap1;
    public static Bitmap maskBitmap2;
    public static Bitmap maskBitmap3;
    public static Bitmap maskBitmap4;
    /**
     * Template entry at CollageUtils.magazineTemplateIndex. Its x1..y5 give the slot positions in 705 by 900
     * template units.
     */
    public static MaskItem currentItem;
    /**
     * The dialog most recently built by showDialog. Each call replaces it, and the select and swap
     * listeners dismiss this one.
     */
    Dialog dialog;
    Context context;
    Activity activity;
    /**
     * True when the next slot tap should open the dialog, false when it should dismiss it. The
     * select listeners flip it on each down event. The showDialog call at the end of onPostExecute
     * leaves it unchanged.
     */
    boolean dialogToggle = true;
    private File workDir;
    /**
     * Slot 1 mask, read from mask0.png and scaled. Every band loads it.
     */
    private Bitmap maskBitmap;
    /**
     * Slot 1 photo passed through BitmapUtils.scaleBitmap with the scaled page size. It is set
     * just before startLoading.
     */
    private Bitmap previewBitmap;
    /**
     * moby.png stretched to exactly scaledWidth by scaledHeight. Its size also becomes the size
     * given to the centre frame.
     */
    private Bitmap mobyBitmap;
    /**
     * Per-slot size and position. Width and height come from the scaled mask, and the margins are
     * the slot's x and y from currentItem, converted from 705 by 900 template units to pixels.
     */
    private RelativeLayout.LayoutParams layoutParams1;
    private RelativeLayout.LayoutParams layoutParams2;
    private RelativeLayout.LayoutParams layoutParams3;
    private RelativeLayout.LayoutParams layoutParams4;
    private RelativeLayout.LayoutParams layoutParams5;
    private MaskItem mobyItem;
    private RelativeLayout.LayoutParams mobyLayoutParams;
    private RelativeLayout editorLayout;
    /**
     * Last failure from the photo decode or the template load. Any non-null value makes
     * onPostExecute skip all layout. Nothing in this class sets it back to null.
     */
    private Exception lastException;
    private ImageView mobyImage;
    /**
     * Dialog options. They are rebound on every showDialog call to the views of the newly inflated
     * dialog.
     */
    private TextView txtAlbum;
    private TextView txtCamera;
    private TextView txtSwitch;
    private TextView txtRotate;
    private TextView txtFilter;
    private TextView txtRemove;
    /**
     * Dialog block whose visibility showDialog ties to whether the selected slot has a photo.
     */
    private RelativeLayout relativeExtra;
    private ImageView backImage;
    private ImageView backImageView;
    /**
     * Photo file read when no picked URI is set: temp_photo.jpg on external storage when it is
     * mounted, otherwise in the app's files dir.
     */
    private File tempFile;
    /**
     * Holds AppState.pickedUri2, set only when AppState.pickedUri1 is set as well.
     */
    Uri sourceUri;
    /**
     * Path part of sourceUri, set only together with it.
     */
    private String sourcePath;

    /**
     * Inflates the layout, binds the static slot views, then decodes the photos synchronously on
     * the calling thread. context serves inflation and storage, and activity launches the dialog's
     * activities. If decoding fails or slot 1 ends up null, startLoading never runs, so no mask is
     * laid out and no dialog opens.
     */
    public MaskEditView(Context context, MagazinEditActivity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_edit_megazin_mask, this);
        // Template art (moby.png and mask0.png to mask4.png) is read from this folder. The folder
        // is keyed by the mId of the item at magazineTemplateIndex, so magazineTemplateIndex must be a valid index into
        // megazinItemsCopy.
        this.workDir = new File(context.getFilesDir().getAbsolutePath() + "/Megazin/" + CollageUtils.megazinItemsCopy.get(CollageUtils.magazineTemplateIndex).mId + "/");
        this.editorLayout = (RelativeLayout) findViewById(R.id.flEditor);
        this.mobyImage = (ImageView) findViewById(R.id.iv_mobyImage);
        // These static fields point at this instance's views until another MaskEditView is
        // constructed.
        maskView1 = (PanZoomViewDraw) findViewById(R.id.ivMaskImage);
        maskView2 = (PanZoomViewDraw) findViewById(R.id.ivMaskImage1);
        maskView3 = (PanZoomViewDraw) findViewById(R.id.ivMaskImage2);
        maskView4 = (PanZoomViewDraw) findViewById(R.id.ivMaskImage3);
        maskView5 = (PanZoomViewDraw) findViewById(R.id.ivMaskImage4);
        label1 = (TextView) findViewById(R.id.tvMaskImage1);
        label2 = (TextView) findViewById(R.id.tvMaskImage2);
        label3 = (TextView) findViewById(R.id.tvMaskImage3);
        label4 = (TextView) findViewById(R.id.tvMaskImage4);
        label5 = (TextView) findViewById(R.id.tvMaskImage5);
        backImage = (ImageView) findViewById(R.id.text);
        backImageView = (ImageView) findViewById(R.id.ivBackImage);
        stickerView = (StickerView) findViewById(R.id.sticker_view);

        // Chosen once, from the storage state at the moment of construction.
        this.tempFile = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg") : new File(context.getFilesDir(), "temp_photo.jpg");

        // Photos arrive in a fixed chain: pickedUri1 to pickedUri5 feed slots 1 to 5. Each URI is
        // read only when every earlier one is set, so a later URI without an earlier one is
        // ignored.
        if (AppState.pickedUri1 != null) {
            // photoUri is set before any decoding, so it holds the first URI even when the decode
            // below fails.
            AppState.photoUri = AppState.pickedUri1;
            if (AppState.pickedUri2 != null) {
                sourceUri = AppState.pickedUri2;
                // getPath keeps only the path part of the URI, without its scheme.
                sourcePath = sourceUri.getPath();
            }
            // The URI's string form is used both as the EXIF path and, wrapped in a File, as the
            // decode source.
            String path = AppState.pickedUri1.toString();
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(path);
            } catch (Exception e) {
                // a missing EXIF block ends in the handler below
            }
            try {
                // A null exif throws here, before slot 1 is decoded, so none of the five photos
                // load. A missing orientation tag gives 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                // BitmapUtils calls take scaledHeight before scaledWidth.
                // Bitmap.createScaledBitmap in LoadMaskTask takes the width first.
                photoBitmap1 = BitmapUtils.decodeScaledBitmap(new File(path), MagazinEditActivity.scaledHeight, MagazinEditActivity.scaledWidth);
                // rotateBitmap receives the EXIF orientation code, and its result replaces the
                // decoded bitmap.
                photoBitmap1 = BitmapUtils.rotateBitmap(photoBitmap1, orientation);
                if (AppState.pickedUri2 != null) {
                    String path1 = AppState.pickedUri2.toString();
                    ExifInterface exif1;
                    try {
                        exif1 = new ExifInterface(path1);
                    } catch (Exception e) {
                        // fall back to the first photo's EXIF data
                        exif1 = exif;
                    }
                    // Because of the fallback, a photo whose EXIF cannot be read is turned by slot
                    // 1's orientation instead of its own.
                    int orientation1 = exif1.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    photoBitmap2 = BitmapUtils.decodeScaledBitmap(new File(path1), MagazinEditActivity.scaledHeight, MagazinEditActivity.scaledWidth);
                    photoBitmap2 = BitmapUtils.rotateBitmap(photoBitmap2, orientation1);
                    if (AppState.pickedUri3 != null) {
                        String path2 = AppState.pickedUri3.toString();
                        ExifInterface exif2;
                        try {
                            exif2 = new ExifInterface(path2);
                        } catch (Exception e) {
                            // The fallback is slot 1's EXIF, not that of the previous slot.
                            exif2 = exif;
                        }
                        int orientation2 = exif2.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                        photoBitmap3 = BitmapUtils.decodeScaledBitmap(new File(path2), MagazinEditActivity.scaledHeight, MagazinEditActivity.scaledWidth);
                        photoBitmap3 = BitmapUtils.rotateBitmap(photoBitmap3, orientation2);
                        if (AppState.pickedUri4 != null) {
                            String path3 = AppState.pickedUri4.toString();
                            ExifInterface exif3;
                            try {
                                exif3 = new ExifInterface(path3);
                            } catch (Exception e) {
                                exif3 = exif;
                            }
                            int orientation3 = exif3.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                            photoBitmap4 = BitmapUtils.decodeScaledBitmap(new File(path3), MagazinEditActivity.scaledHeight, MagazinEditActivity.scaledWidth);
                            photoBitmap4 = BitmapUtils.rotateBitmap(photoBitmap4, orientation3);
                            if (AppState.pickedUri5 != null) {
                                String path4 = AppState.pickedUri5.toString();
                                ExifInterface exif4;
                                try {
                                    exif4 = new ExifInterface(path4);
                                } catch (Exception e) {
                                    exif4 = exif;
                                }
                                int orientation4 = exif4.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                                photoBitmap5 = BitmapUtils.decodeScaledBitmap(new File(path4), MagazinEditActivity.scaledHeight, MagazinEditActivity.scaledWidth);
                                photoBitmap5 = BitmapUtils.rotateBitmap(photoBitmap5, orientation4);
                            }
                        }
                    }
                }
                // Each photo is replaced by a mutable ARGB_8888 copy. The copies follow the same
                // nesting and stop at the first null bitmap, so a null photoBitmap2 leaves photos
                // 3 to 5 uncopied even if they were decoded.
                if (photoBitmap1 != null) {
                    photoBitmap1 = photoBitmap1.copy(Bitmap.Config.ARGB_8888, true);
                    if (photoBitmap2 != null) {
                        photoBitmap2 = photoBitmap2.copy(Bitmap.Config.ARGB_8888, true);
                        if (photoBitmap3 != null) {
                            photoBitmap3 = photoBitmap3.copy(Bitmap.Config.ARGB_8888, true);
                            if (photoBitmap4 != null) {
                                photoBitmap4 = photoBitmap4.copy(Bitmap.Config.ARGB_8888, true);
                                if (photoBitmap5 != null) {
                                    photoBitmap5 = photoBitmap5.copy(Bitmap.Config.ARGB_8888, true);
                                }
                            }
                        }
                    }
                    // Built from slot 1 only, after its copy has been made.
                    previewBitmap = BitmapUtils.scaleBitmap(photoBitmap1, MagazinEditActivity.scaledHeight, MagazinEditActivity.scaledWidth);
                    // Loading depends only on slot 1. Missing later photos just leave their slot
                    // views empty once the masks are laid out.
                    startLoading();
                }
            } catch (Exception e) {
                // A failure anywhere in the chain lands here, including one from a later slot.
                // Photos decoded before it stay in their fields uncopied, and startLoading is
                // skipped.
                this.lastException = e;
                this.lastException.printStackTrace();
            }
        } else {
            try {
                // No picked URI: slot 1 comes from tempFile, and slots 2 to 5 keep whatever their
                // static fields already hold.
                photoBitmap1 = BitmapUtils.decodeScaledBitmap(tempFile, MagazinEditActivity.scaledHeight, MagazinEditActivity.scaledWidth);
                // rotateFromExif reads the orientation from the file itself, whereas the branch
                // above reads it through ExifInterface here.
                photoBitmap1 = BitmapUtils.rotateFromExif(tempFile, photoBitmap1);
                if (photoBitmap1 != null) {
                    photoBitmap1 = photoBitmap1.copy(Bitmap.Config.ARGB_8888, true);
                    // Same copy and preview steps as the picked-URI branch, but for slot 1 only.
                    previewBitmap = BitmapUtils.scaleBitmap(photoBitmap1, MagazinEditActivity.scaledHeight, MagazinEditActivity.scaledWidth);
                    startLoading();
                }
            } catch (Exception e) {
                // Unlike the branch above, this failure is only printed and is not kept in
                // lastException.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new cancelable dialog on every call, points its six options at onClick, and shows
     * relativeExtra only when the slot named by psKey has a non-null photoBitmap field.
     */
    public final void showDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_shows, null);
        // R.style.UserDialog styles the dialog. Being cancelable, a back press closes it, and that
        // path does not touch dialogToggle.
        dialog = new Dialog(context, R.style.UserDialog);
        dialog.setCancelable(true);
        dialog.setContentView(dialogView);

        txtAlbum = (TextView) dialogView.findViewById(R.id.txt_albumb);
        relativeExtra = (RelativeLayout) dialogView.findViewById(R.id.relative_extra);
        txtCamera = (TextView) dialogView.findViewById(R.id.txt_camera);
        txtFilter = (TextView) dialogView.findViewById(R.id.txt_filter);
        txtRotate = (TextView) dialogView.findViewById(R.id.txt_rotatte);
        txtSwitch = (TextView) dialogView.findViewById(R.id.txt_switch);
        txtRemove = (TextView) dialogView.findViewById(R.id.txt_remove);
        // Listeners are attached after show(). Clicks are handled on this same main thread, so
        // none can arrive before this method returns.
        dialog.show();
        //For transparent background of dialog
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        txtAlbum.setOnClickListener(this);
        txtCamera.setOnClickListener(this);
        txtFilter.setOnClickListener(this);
        txtRotate.setOnClickListener(this);
        txtSwitch.setOnClickListener(this);
        txtRemove.setOnClickListener(this);

        // Example: a tap on slot 2 sets psKey to "ivMaskImage1", so photoBitmap2 decides; after
        // slot 2 is removed it is null and relativeExtra is hidden.
        if (CollageUtils.psKey.equals("ivMaskImage")) {
            if (photoBitmap1 == null) {
                relativeExtra.setVisibility(View.GONE);
            } else {
                relativeExtra.setVisibility(View.VISIBLE);
            }
        } else if (CollageUtils.psKey.equals("ivMaskImage1")) {
            if (photoBitmap2 == null) {
                relativeExtra.setVisibility(View.GONE);
            } else {
                relativeExtra.setVisibility(View.VISIBLE);
            }
        } else if (CollageUtils.psKey.equals("ivMaskImage2")) {
            if (photoBitmap3 == null) {
                relativeExtra.setVisibility(View.GONE);
            } else {
                relativeExtra.setVisibility(View.VISIBLE);
            }
        } else if (CollageUtils.psKey.equals("ivMaskImage3")) {
            if (photoBitmap4 == null) {
                relativeExtra.setVisibility(View.GONE);
            } else {
                relativeExtra.setVisibility(View.VISIBLE);
            }
        } else if (CollageUtils.psKey.equals("ivMaskImage4")) {
            if (photoBitmap5 == null) {
                relativeExtra.setVisibility(View.GONE);
            } else {
                relativeExtra.setVisibility(View.VISIBLE);
            }
        } else {
            // Any other psKey falls back to slot 1, the same default used by the remove option and
            // the swap listeners.
            if (photoBitmap1 == null) {
                relativeExtra.setVisibility(View.GONE);
            } else {
                relativeExtra.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // Clicks from any other view are ignored.
            default:
                break;
            case R.id.txt_albumb:

                // A fresh list drops URIs from any earlier pick before the gallery screen starts.
                CollageUtils.uriList = new ArrayList<>();
                CollageUtils.adSuffix = "fragi";
                CollageUtils.albumName = "fragi";
                Intent galleryIntent = new Intent(context, PhotoBaseCustomeMegazinGalleryActivity.class);
                // The gallery result returns to the activity under 789922.
                activity.startActivityForResult(galleryIntent, 789922);
                break;
            case R.id.txt_camera:
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE.
                // In that case nothing happens and the dialog stays open.
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        // createTempFile adds random digits between this prefix and the .jpg
                        // suffix, so two shots in the same second still get different files.
                        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String imageFileName = "JPEG_" + timestamp + "_";
                        // getExternalFilesDir can return null when shared storage is unavailable.
                        // No file is made then, and photoFile stays null.
                        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        if (storageDir != null) {
                            // The result of mkdirs is not checked. If the folder is still missing,
                            // createTempFile throws IOException, which leaves photoFile null.
                            if (!storageDir.exists()) {
                                storageDir.mkdirs();
                            }
                            photoFile = File.createTempFile(imageFileName, ".jpg", storageDir);
                            cameraImagePath = photoFile.getAbsolutePath();
                        }
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                    }
                    if (photoFile != null) {
                        if (context != null) {
                            // The authority must match a FileProvider declared for the app.
                            // getUriForFile throws IllegalArgumentException for a file outside
                            // that provider's configured paths, and only IOException is caught
                            // above.
                            Uri photoURI = FileProvider.getUriForFile(context, "velderex.photomixer.photoeditor.collagemaker.provider", photoFile);
                            cameraUri = photoURI;
                            outputUri = photoURI;
                            if (photoURI != null) {
                                // EXTRA_OUTPUT tells the camera app to write the full image to
                                // this URI, which is the file behind cameraImagePath. The result
                                // returns under request code 132.
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                activity.startActivityForResult(takePictureIntent, 132);
                            }
                        }
                    } else {
                        // Only outputUri is cleared. cameraUri and cameraImagePath keep the values
                        // of any earlier shot.
                        outputUri = null;
                    }
                }
                break;
            case R.id.txt_filter:
                // sourceBitmap is seeded with slot 1's photo only when no slot has set it yet.
                if (CollageUtils.sourceBitmap == null) {
                    CollageUtils.sourceBitmap = photoBitmap1;
                }
                // No extras are attached. The only input set up here is CollageUtils.sourceBitmap,
                // and the result returns under 12000.
                Intent filterIntent = new Intent(context, FilterActivity.class);
                activity.startActivityForResult(filterIntent, 12000);
                break;
            case R.id.txt_remove:
                // Clears the selected slot's photo and view, and sourceBitmap becomes null too. An
                // unknown psKey clears slot 1.
                if (CollageUtils.psKey.equals("ivMaskImage")) {
                    // The field and the view are both cleared, so a later showDialog for this slot
                    // hides relativeExtra.
                    photoBitmap1 = null;
                    maskView1.setImageBitmap(photoBitmap1);
                    dialog.dismiss();
                    CollageUtils.sourceBitmap = photoBitmap1;
                } else if (CollageUtils.psKey.equals("ivMaskImage1")) {
                    photoBitmap2 = null;
                    maskView2.setImageBitmap(photoBitmap2);
                    dialog.dismiss();
                    CollageUtils.sourceBitmap = photoBitmap2;
                } else if (CollageUtils.psKey.equals("ivMaskImage2")) {
                    photoBitmap3 = null;
                    maskView3.setImageBitmap(photoBitmap3);
                    dialog.dismiss();
                    CollageUtils.sourceBitmap = photoBitmap3;
                } else if (CollageUtils.psKey.equals("ivMaskImage3")) {
                    photoBitmap4 = null;
                    maskView4.setImageBitmap(photoBitmap4);
                    dialog.dismiss();
                    CollageUtils.sourceBitmap = photoBitmap4;
                } else if (CollageUtils.psKey.equals("ivMaskImage4")) {
                    photoBitmap5 = null;
                    maskView5.setImageBitmap(photoBitmap5);
                    dialog.dismiss();
                    CollageUtils.sourceBitmap = photoBitmap5;
                } else {
                    photoBitmap1 = null;
                    maskView1.setImageBitmap(photoBitmap1);
                    dialog.dismiss();
                    CollageUtils.sourceBitmap = photoBitmap1;
                }
                break;

            case R.id.txt_rotatte:
                // RotateActivity gets no extras. Its result returns under 456123.
                Intent intent = new Intent(context, RotateActivity.class);
                activity.startActivityForResult(intent, 456123);
                break;
            case R.id.txt_switch:
                // Switch mode shows the swap labels of every slot the template has. The magazineTemplateIndex
                // bands match the mask counts loaded in loadImages. One-slot bands (below 12 and
                // 57 to 98) only show a toast. From 155 up nothing happens and the dialog stays
                // open.
                if (CollageUtils.magazineTemplateIndex < 12) {
                    Toast.makeText(context, "You can't Switch Image ", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else if (CollageUtils.magazineTemplateIndex >= 12 && CollageUtils.magazineTemplateIndex < 24) {
                    // Example: in band 12 to 23, labels 1 and 2 appear. A click on label 1 then
                    // swaps slot 1 with the psKey slot and hides both labels again.
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                } else if (CollageUtils.magazineTemplateIndex >= 24 && CollageUtils.magazineTemplateIndex < 36) {
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                } else if (CollageUtils.magazineTemplateIndex >= 36 && CollageUtils.magazineTemplateIndex < 48) {
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    label4.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                } else if (CollageUtils.magazineTemplateIndex >= 48 && CollageUtils.magazineTemplateIndex < 57) {
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    label4.setVisibility(View.VISIBLE);
                    label5.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                } else if (CollageUtils.magazineTemplateIndex >= 57 && CollageUtils.magazineTemplateIndex < 99) {
                    Toast.makeText(context, "You can't Switch Image ", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else if (CollageUtils.magazineTemplateIndex >= 99 && CollageUtils.magazineTemplateIndex < 136) {
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                } else if (CollageUtils.magazineTemplateIndex >= 136 && CollageUtils.magazineTemplateIndex < 151) {
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                } else if (CollageUtils.magazineTemplateIndex >= 151 && CollageUtils.magazineTemplateIndex < 155) {
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    label4.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * Constructs a CollageLayoutRegistry, then runs LoadMaskTask, which decodes in the background
     * and lays out on the main thread. It is called only from the constructor, once slot 1 has a
     * photo.
     */
    private void startLoading() {
        new CollageLayoutRegistry();
        new LoadMaskTask().execute();
    }

    /**
     * Decodes the template art for the current magazineTemplateIndex in doInBackground. Then, on the main
     * thread, it sizes, places and fills the slot views.
     */
    final class LoadMaskTask extends AsyncTask {
        // Outer view, reached by the mask listeners
        final MaskEditView maskEditView = MaskEditView.this;

        /**
         * Nothing is prepared before the background decode starts.
         */
        @Override
        protected final void onPreExecute() {
        }

        /**
         * Slot count per magazineTemplateIndex band: below 12 gives 1, 12 to 23 gives 2, 24 to 35 gives 3, 36
         * to 47 gives 4, 48 to 56 gives 5, 57 to 98 gives 1, 99 to 135 gives 2, 136 to 150 gives
         * 3, and 151 to 154 gives 4. From 155 up nothing loads. Each band reads moby.png and then
         * mask0.png up to the mask for its last slot.
         */
        private Void loadImages() {
            // currentItem comes from templateItems, whereas workDir was keyed through
            // megazinItemsCopy. Both lookups use magazineTemplateIndex, so the two lists must
            // agree on it.
            if (CollageUtils.magazineTemplateIndex < 12) {
                try {
                    // moby.png is stretched to the full scaled page whatever its aspect ratio.
                    // Passing false as the filter selects nearest-neighbour sampling.
                    mobyBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(String.valueOf(workDir) + "/" + "moby.png"), MagazinEditActivity.scaledWidth, MagazinEditActivity.scaledHeight,
                            false);
                    // Set only after moby.png decodes. A missing moby.png throws before this line
                    // and leaves currentItem as an earlier load set it.
                    currentItem = CollageUtils.templateItems.get(CollageUtils.magazineTemplateIndex);
                    // decodeFile returns null for a missing or unreadable file. The next use then
                    // throws, the catch logs and keeps it, and every mask after it in this band
                    // stays unloaded.
                    maskBitmap = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "0" + ".png");
                    // Each mask keeps its share of the 705 by 900 template page. Example: a 352 by
                    // 450 mask on a 1080 by 1380 page becomes 1080*352/705 = 539 by 1380*450/900 =
                    // 690 px, with integer division dropping the fraction.
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, MagazinEditActivity.scaledWidth * maskBitmap.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap.getHeight() / 900, false);
                } catch (Exception e) {
                    lastException = e;
                    e.printStackTrace();
                }

            } else if (CollageUtils.magazineTemplateIndex >= 12 && CollageUtils.magazineTemplateIndex < 24) {
                try {
                    mobyBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(String.valueOf(workDir) + "/" + "moby.png"), MagazinEditActivity.scaledWidth, MagazinEditActivity.scaledHeight,
                            false);
                    currentItem = CollageUtils.templateItems.get(CollageUtils.magazineTemplateIndex);
                    maskBitmap = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "0" + ".png");
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, MagazinEditActivity.scaledWidth * maskBitmap.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap.getHeight() / 900, false);
                    // mask1.png follows the same rule as mask0.png, so the slots keep their
                    // template proportions to each other.
                    maskBitmap1 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "1" + ".png");
                    maskBitmap1 = Bitmap.createScaledBitmap(maskBitmap1, MagazinEditActivity.scaledWidth * maskBitmap1.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap1.getHeight() / 900, false);

                } catch (Exception e) {
                    lastException = e;
                    e.printStackTrace();
                }
            } else if (CollageUtils.magazineTemplateIndex >= 24 && CollageUtils.magazineTemplateIndex < 36) {
                try {
                    mobyBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(String.valueOf(workDir) + "/" + "moby.png"), MagazinEditActivity.scaledWidth, MagazinEditActivity.scaledHeight,
                            false);
                    currentItem = CollageUtils.templateItems.get(CollageUtils.magazineTemplateIndex);
                    maskBitmap = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "0" + ".png");
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, MagazinEditActivity.scaledWidth * maskBitmap.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap.getHeight() / 900, false);
                    maskBitmap1 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "1" + ".png");
                    maskBitmap1 = Bitmap.createScaledBitmap(maskBitmap1, MagazinEditActivity.scaledWidth * maskBitmap1.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap1.getHeight() / 900, false);
                    maskBitmap2 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "2" + ".png");
                    maskBitmap2 = Bitmap.createScaledBitmap(maskBitmap2, MagazinEditActivity.scaledWidth * maskBitmap2.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap2.getHeight() / 900, false);

                } catch (Exception e) {
                    lastException = e;
                    e.printStackTrace();
                }
            } else if (CollageUtils.magazineTemplateIndex >= 36 && CollageUtils.magazineTemplateIndex < 48) {
                try {
                    mobyBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(String.valueOf(workDir) + "/" + "moby.png"), MagazinEditActivity.scaledWidth, MagazinEditActivity.scaledHeight,
                            false);
                    currentItem = CollageUtils.templateItems.get(CollageUtils.magazineTemplateIndex);
                    maskBitmap = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "0" + ".png");
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, MagazinEditActivity.scaledWidth * maskBitmap.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap.getHeight() / 900, false);
                    maskBitmap1 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "1" + ".png");
                    maskBitmap1 = Bitmap.createScaledBitmap(maskBitmap1, MagazinEditActivity.scaledWidth * maskBitmap1.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap1.getHeight() / 900, false);
                    maskBitmap2 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "2" + ".png");
                    maskBitmap2 = Bitmap.createScaledBitmap(maskBitmap2, MagazinEditActivity.scaledWidth * maskBitmap2.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap2.getHeight() / 900, false);
                    maskBitmap3 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "3" + ".png");
                    maskBitmap3 = Bitmap.createScaledBitmap(maskBitmap3, MagazinEditActivity.scaledWidth * maskBitmap3.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap3.getHeight() / 900, false);

                } catch (Exception e) {
                    lastException = e;
                    e.printStackTrace();
                }
            } else if (CollageUtils.magazineTemplateIndex >= 48 && CollageUtils.magazineTemplateIndex < 57) {
                try {
                    mobyBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(String.valueOf(workDir) + "/" + "moby.png"), MagazinEditActivity.scaledWidth, MagazinEditActivity.scaledHeight,
                            false);
                    currentItem = CollageUtils.templateItems.get(CollageUtils.magazineTemplateIndex);
                    maskBitmap = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "0" + ".png");
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, MagazinEditActivity.scaledWidth * maskBitmap.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap.getHeight() / 900, false);
                    maskBitmap1 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "1" + ".png");
                    maskBitmap1 = Bitmap.createScaledBitmap(maskBitmap1, MagazinEditActivity.scaledWidth * maskBitmap1.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap1.getHeight() / 900, false);
                    maskBitmap2 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "2" + ".png");
                    maskBitmap2 = Bitmap.createScaledBitmap(maskBitmap2, MagazinEditActivity.scaledWidth * maskBitmap2.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap2.getHeight() / 900, false);
                    maskBitmap3 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "3" + ".png");
                    maskBitmap3 = Bitmap.createScaledBitmap(maskBitmap3, MagazinEditActivity.scaledWidth * maskBitmap3.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap3.getHeight() / 900, false);
                    // mask4.png is read only in this band, the single five-slot band. maskBitmap4
                    // is read only by the matching branch of onPostExecute.
                    maskBitmap4 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "4" + ".png");
                    maskBitmap4 = Bitmap.createScaledBitmap(maskBitmap4, MagazinEditActivity.scaledWidth * maskBitmap4.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap4.getHeight() / 900, false);

                } catch (Exception e) {
                    lastException = e;
                    e.printStackTrace();
                }
            } else if (CollageUtils.magazineTemplateIndex >= 57 && CollageUtils.magazineTemplateIndex < 99) {
                // Loads the same single mask as the band below 12.
                try {
                    mobyBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(String.valueOf(workDir) + "/" + "moby.png"), MagazinEditActivity.scaledWidth, MagazinEditActivity.scaledHeight,
                            false);
                    currentItem = CollageUtils.templateItems.get(CollageUtils.magazineTemplateIndex);
                    maskBitmap = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "0" + ".png");
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, MagazinEditActivity.scaledWidth * maskBitmap.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap.getHeight() / 900, false);
                } catch (Exception e) {
                    lastException = e;
                    e.printStackTrace();
                }
            } else if (CollageUtils.magazineTemplateIndex >= 99 && CollageUtils.magazineTemplateIndex < 136) {
                try {
                    mobyBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(String.valueOf(workDir) + "/" + "moby.png"), MagazinEditActivity.scaledWidth, MagazinEditActivity.scaledHeight,
                            false);
                    currentItem = CollageUtils.templateItems.get(CollageUtils.magazineTemplateIndex);
                    maskBitmap = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "0" + ".png");
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, MagazinEditActivity.scaledWidth * maskBitmap.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap.getHeight() / 900, false);
                    maskBitmap1 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "1" + ".png");
                    maskBitmap1 = Bitmap.createScaledBitmap(maskBitmap1, MagazinEditActivity.scaledWidth * maskBitmap1.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap1.getHeight() / 900, false);
                } catch (Exception e) {
                    lastException = e;
                    e.printStackTrace();
                }
            } else if (CollageUtils.magazineTemplateIndex >= 136 && CollageUtils.magazineTemplateIndex < 151) {
                try {
                    mobyBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(String.valueOf(workDir) + "/" + "moby.png"), MagazinEditActivity.scaledWidth, MagazinEditActivity.scaledHeight,
                            false);
                    currentItem = CollageUtils.templateItems.get(CollageUtils.magazineTemplateIndex);
                    maskBitmap = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "0" + ".png");
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, MagazinEditActivity.scaledWidth * maskBitmap.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap.getHeight() / 900, false);
                    maskBitmap1 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "1" + ".png");
                    maskBitmap1 = Bitmap.createScaledBitmap(maskBitmap1, MagazinEditActivity.scaledWidth * maskBitmap1.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap1.getHeight() / 900, false);
                    maskBitmap2 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "2" + ".png");
                    maskBitmap2 = Bitmap.createScaledBitmap(maskBitmap2, MagazinEditActivity.scaledWidth * maskBitmap2.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap2.getHeight() / 900, false);
                } catch (Exception e) {
                    lastException = e;
                    e.printStackTrace();
                }
            } else if (CollageUtils.magazineTemplateIndex >= 151 && CollageUtils.magazineTemplateIndex < 155) {
                try {
                    mobyBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(String.valueOf(workDir) + "/" + "moby.png"), MagazinEditActivity.scaledWidth, MagazinEditActivity.scaledHeight,
                            false);
                    currentItem = CollageUtils.templateItems.get(CollageUtils.magazineTemplateIndex);
                    maskBitmap = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "0" + ".png");
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, MagazinEditActivity.scaledWidth * maskBitmap.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap.getHeight() / 900, false);
                    maskBitmap1 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "1" + ".png");
                    maskBitmap1 = Bitmap.createScaledBitmap(maskBitmap1, MagazinEditActivity.scaledWidth * maskBitmap1.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap1.getHeight() / 900, false);
                    maskBitmap2 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "2" + ".png");
                    maskBitmap2 = Bitmap.createScaledBitmap(maskBitmap2, MagazinEditActivity.scaledWidth * maskBitmap2.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap2.getHeight() / 900, false);
                    maskBitmap3 = BitmapFactory.decodeFile(String.valueOf(workDir) + "/mask" + "3" + ".png");
                    maskBitmap3 = Bitmap.createScaledBitmap(maskBitmap3, MagazinEditActivity.scaledWidth * maskBitmap3.getWidth() / 705, MagazinEditActivity.scaledHeight * maskBitmap3.getHeight() / 900, false);
                } catch (Exception e) {
                    lastException = e;
                    e.printStackTrace();
                }
            }
            // Always null. Results reach onPostExecute through the fields, so its argument is
            // ignored. From 155 up no band runs and every field keeps its earlier value.
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs on AsyncTask's worker thread, where views must not be touched. All view changes
            // therefore wait for onPostExecute.
            return loadImages();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // When loadImages failed on any file of this band, nothing is laid out, as when a
            // photo fails to load. Margins use the same 705 by 900 units: x2 = 141 with
            // scaledWidth 1080 gives a left margin of 1080*141/705 = 216 px.
            if (lastException != null) {
                return;
            }
            // Each band masks, sizes and positions its extra slots and fills them with photos.
            // Slot 1's params are only built here and are applied after the chain.
            if (CollageUtils.magazineTemplateIndex < 12) {
                maskView1.setMask(maskBitmap);
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                // Example: y1 = 90 on a 1380 px page gives topMargin 1380*90/900 = 138.
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                // Only this band sets sourceBitmap, to slot 1's photo. The other bands leave it to
                // the select listeners and the filter option.
                CollageUtils.sourceBitmap = photoBitmap1;
            } else if (CollageUtils.magazineTemplateIndex >= 12 && CollageUtils.magazineTemplateIndex < 24) {
                maskView1.setMask(maskBitmap);
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                // Slot 2 is made visible only by band code like this. One-slot bands leave it as
                // the layout set it.
                maskView2.setVisibility(View.VISIBLE);
                maskView2.setMask(maskBitmap1);
                layoutParams2 = new RelativeLayout.LayoutParams(maskBitmap1.getWidth(), maskBitmap1.getHeight());
                layoutParams2.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x2 / 705;
                layoutParams2.topMargin = MagazinEditActivity.scaledHeight * currentItem.y2 / 900;
                maskView2.setLayoutParams(layoutParams2);
                maskView2.setImageBitmap(photoBitmap2);
                maskView2.invalidate();
                // The label shares slot 2's params object, so it covers exactly the same area.
                label2.setLayoutParams(layoutParams2);
            } else if (CollageUtils.magazineTemplateIndex >= 24 && CollageUtils.magazineTemplateIndex < 36) {
                maskView1.setMask(maskBitmap);
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                maskView2.setVisibility(View.VISIBLE);
                maskView2.setMask(maskBitmap1);
                layoutParams2 = new RelativeLayout.LayoutParams(maskBitmap1.getWidth(), maskBitmap1.getHeight());
                layoutParams2.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x2 / 705;
                layoutParams2.topMargin = MagazinEditActivity.scaledHeight * currentItem.y2 / 900;
                maskView2.setLayoutParams(layoutParams2);
                maskView3.setVisibility(View.VISIBLE);
                maskView3.setMask(maskBitmap2);
                layoutParams3 = new RelativeLayout.LayoutParams(maskBitmap2.getWidth(), maskBitmap2.getHeight());
                layoutParams3.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x3 / 705;
                layoutParams3.topMargin = MagazinEditActivity.scaledHeight * currentItem.y3 / 900;
                maskView3.setLayoutParams(layoutParams3);
                maskView3.setImageBitmap(photoBitmap3);
                maskView2.setImageBitmap(photoBitmap2);
                label2.setLayoutParams(layoutParams2);
                label3.setLayoutParams(layoutParams3);
                maskView2.invalidate();


            } else if (CollageUtils.magazineTemplateIndex >= 36 && CollageUtils.magazineTemplateIndex < 48) {
                maskView1.setMask(maskBitmap);
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                maskView2.setVisibility(View.VISIBLE);
                maskView2.setMask(maskBitmap1);
                layoutParams2 = new RelativeLayout.LayoutParams(maskBitmap1.getWidth(), maskBitmap1.getHeight());
                layoutParams2.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x2 / 705;
                layoutParams2.topMargin = MagazinEditActivity.scaledHeight * currentItem.y2 / 900;
                maskView2.setLayoutParams(layoutParams2);
                maskView3.setVisibility(View.VISIBLE);
                maskView3.setMask(maskBitmap2);
                layoutParams3 = new RelativeLayout.LayoutParams(maskBitmap2.getWidth(), maskBitmap2.getHeight());
                layoutParams3.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x3 / 705;
                layoutParams3.topMargin = MagazinEditActivity.scaledHeight * currentItem.y3 / 900;
                maskView3.setLayoutParams(layoutParams3);
                maskView4.setVisibility(View.VISIBLE);
                maskView4.setMask(maskBitmap3);
                layoutParams4 = new RelativeLayout.LayoutParams(maskBitmap3.getWidth(), maskBitmap3.getHeight());
                layoutParams4.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x4 / 705;
                layoutParams4.topMargin = MagazinEditActivity.scaledHeight * currentItem.y4 / 900;
                maskView4.setLayoutParams(layoutParams4);
                maskView4.setImageBitmap(photoBitmap4);
                maskView3.setImageBitmap(photoBitmap3);
                maskView2.setImageBitmap(photoBitmap2);
                label2.setLayoutParams(layoutParams2);
                label3.setLayoutParams(layoutParams3);
                label4.setLayoutParams(layoutParams4);
                maskView2.invalidate();
            } else if (CollageUtils.magazineTemplateIndex >= 48 && CollageUtils.magazineTemplateIndex < 57) {
                maskView1.setMask(maskBitmap);
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                maskView2.setVisibility(View.VISIBLE);
                maskView2.setMask(maskBitmap1);
                layoutParams2 = new RelativeLayout.LayoutParams(maskBitmap1.getWidth(), maskBitmap1.getHeight());
                layoutParams2.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x2 / 705;
                layoutParams2.topMargin = MagazinEditActivity.scaledHeight * currentItem.y2 / 900;
                maskView2.setLayoutParams(layoutParams2);
                maskView3.setVisibility(View.VISIBLE);
                maskView3.setMask(maskBitmap2);
                layoutParams3 = new RelativeLayout.LayoutParams(maskBitmap2.getWidth(), maskBitmap2.getHeight());
                layoutParams3.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x3 / 705;
                layoutParams3.topMargin = MagazinEditActivity.scaledHeight * currentItem.y3 / 900;
                maskView3.setLayoutParams(layoutParams3);
                maskView4.setVisibility(View.VISIBLE);
                maskView4.setMask(maskBitmap3);
                layoutParams4 = new RelativeLayout.LayoutParams(maskBitmap3.getWidth(), maskBitmap3.getHeight());
                layoutParams4.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x4 / 705;
                layoutParams4.topMargin = MagazinEditActivity.scaledHeight * currentItem.y4 / 900;
                maskView4.setLayoutParams(layoutParams4);
                maskView5.setVisibility(View.VISIBLE);
                maskView5.setMask(maskBitmap4);
                layoutParams5 = new RelativeLayout.LayoutParams(maskBitmap4.getWidth(), maskBitmap4.getHeight());
                layoutParams5.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x5 / 705;
                layoutParams5.topMargin = MagazinEditActivity.scaledHeight * currentItem.y5 / 900;
                maskView5.setLayoutParams(layoutParams5);
                // These photos may be null when fewer photos were picked than there are slots.
                // Because the fields are static, they may also hold photos from an earlier
                // instance.
                maskView5.setImageBitmap(photoBitmap5);
                maskView4.setImageBitmap(photoBitmap4);
                maskView3.setImageBitmap(photoBitmap3);
                maskView2.setImageBitmap(photoBitmap2);
                label2.setLayoutParams(layoutParams2);
                label3.setLayoutParams(layoutParams3);
                label4.setLayoutParams(layoutParams4);
                label5.setLayoutParams(layoutParams5);
                maskView2.invalidate();
            } else if (CollageUtils.magazineTemplateIndex >= 57 && CollageUtils.magazineTemplateIndex < 99) {
                // One-slot band 57 to 98: only slot 1 is masked, and unlike the band below 12
                // sourceBitmap is not set.
                maskView1.setMask(maskBitmap);
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
            } else if (CollageUtils.magazineTemplateIndex >= 99 && CollageUtils.magazineTemplateIndex < 136) {
                maskView1.setMask(maskBitmap);
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                maskView2.setVisibility(View.VISIBLE);
                maskView2.setMask(maskBitmap1);
                layoutParams2 = new RelativeLayout.LayoutParams(maskBitmap1.getWidth(), maskBitmap1.getHeight());
                layoutParams2.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x2 / 705;
                layoutParams2.topMargin = MagazinEditActivity.scaledHeight * currentItem.y2 / 900;
                maskView2.setLayoutParams(layoutParams2);
                maskView2.setImageBitmap(photoBitmap2);
                maskView2.invalidate();
                label2.setLayoutParams(layoutParams2);
            } else if (CollageUtils.magazineTemplateIndex >= 136 && CollageUtils.magazineTemplateIndex < 151) {
                maskView1.setMask(maskBitmap);
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                maskView2.setVisibility(View.VISIBLE);
                maskView2.setMask(maskBitmap1);
                layoutParams2 = new RelativeLayout.LayoutParams(maskBitmap1.getWidth(), maskBitmap1.getHeight());
                layoutParams2.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x2 / 705;
                layoutParams2.topMargin = MagazinEditActivity.scaledHeight * currentItem.y2 / 900;
                maskView2.setLayoutParams(layoutParams2);
                maskView3.setVisibility(View.VISIBLE);
                maskView3.setMask(maskBitmap2);
                layoutParams3 = new RelativeLayout.LayoutParams(maskBitmap2.getWidth(), maskBitmap2.getHeight());
                layoutParams3.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x3 / 705;
                layoutParams3.topMargin = MagazinEditActivity.scaledHeight * currentItem.y3 / 900;
                maskView3.setLayoutParams(layoutParams3);
                maskView3.setImageBitmap(photoBitmap3);
                maskView2.setImageBitmap(photoBitmap2);
                label2.setLayoutParams(layoutParams2);
                label3.setLayoutParams(layoutParams3);
                maskView2.invalidate();
            } else if (CollageUtils.magazineTemplateIndex >= 151 && CollageUtils.magazineTemplateIndex < 155) {
                maskView1.setMask(maskBitmap);
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                layoutParams1 = new RelativeLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                layoutParams1.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x1 / 705;
                layoutParams1.topMargin = MagazinEditActivity.scaledHeight * currentItem.y1 / 900;
                maskView2.setVisibility(View.VISIBLE);
                maskView2.setMask(maskBitmap1);
                layoutParams2 = new RelativeLayout.LayoutParams(maskBitmap1.getWidth(), maskBitmap1.getHeight());
                layoutParams2.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x2 / 705;
                layoutParams2.topMargin = MagazinEditActivity.scaledHeight * currentItem.y2 / 900;
                maskView2.setLayoutParams(layoutParams2);
                maskView3.setVisibility(View.VISIBLE);
                maskView3.setMask(maskBitmap2);
                layoutParams3 = new RelativeLayout.LayoutParams(maskBitmap2.getWidth(), maskBitmap2.getHeight());
                layoutParams3.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x3 / 705;
                layoutParams3.topMargin = MagazinEditActivity.scaledHeight * currentItem.y3 / 900;
                maskView3.setLayoutParams(layoutParams3);
                maskView4.setVisibility(View.VISIBLE);
                maskView4.setMask(maskBitmap3);
                layoutParams4 = new RelativeLayout.LayoutParams(maskBitmap3.getWidth(), maskBitmap3.getHeight());
                layoutParams4.leftMargin = MagazinEditActivity.scaledWidth * currentItem.x4 / 705;
                layoutParams4.topMargin = MagazinEditActivity.scaledHeight * currentItem.y4 / 900;
                maskView4.setLayoutParams(layoutParams4);
                maskView4.setImageBitmap(photoBitmap4);
                maskView3.setImageBitmap(photoBitmap3);
                maskView2.setImageBitmap(photoBitmap2);
                maskView2.invalidate();
                label2.setLayoutParams(layoutParams2);
                label3.setLayoutParams(layoutParams3);
                label4.setLayoutParams(layoutParams4);
            }
            // Common tail: slot 1 and its label get layoutParams1 whichever band ran, then slot
            // 1's photo and the moby bitmap are set.
            maskView1.setLayoutParams(layoutParams1);
            label1.setLayoutParams(layoutParams1);
            maskView1.setImageBitmap(photoBitmap1);
            maskView1.invalidate();
            // mobyImage gets the bitmap, but the placement computed below goes to centerFrame.
            mobyImage.setImageBitmap(mobyBitmap);

            // The moby frame is always placed from template entry 58, whatever magazineTemplateIndex is, so
            // templateItems needs at least 59 entries. Its size is the full scaled page taken from
            // mobyBitmap.
            mobyItem = CollageUtils.templateItems.get(58);
            mobyLayoutParams = new RelativeLayout.LayoutParams(mobyBitmap.getWidth(), mobyBitmap.getHeight());
            mobyLayoutParams.leftMargin = MagazinEditActivity.scaledWidth * mobyItem.x1 / 705;
            mobyLayoutParams.topMargin = MagazinEditActivity.scaledHeight * mobyItem.y1 / 900;
            MagazinEditActivity.centerFrame.setLayoutParams(mobyLayoutParams);
            // Touches on the moby image only redraw the sticker view and are not consumed.
            mobyImage.setOnTouchListener(new StickerTouchListener(this));

            // Listeners go on all five slots and labels even in bands that use fewer. Slots never
            // made visible by a band cannot be tapped while hidden.
            maskView1.setOnTouchListener(new SelectMaskOneListener(this));
            maskView2.setOnTouchListener(new SelectMaskTwoListener(this));
            maskView3.setOnTouchListener(new SelectMaskThreeListener(this));
            maskView4.setOnTouchListener(new SelectMaskFourListener(this));
            maskView5.setOnTouchListener(new SelectMaskFiveListener(this));
            // Label N's click swaps slot N with the psKey slot, hides the labels shown for this
            // band, and dismisses the dialog below 155.
            label1.setOnClickListener(new SwapMaskOneListener(this));
            label2.setOnClickListener(new SwapMaskTwoListener(this));
            label3.setOnClickListener(new SwapMaskThreeListener(this));
            label4.setOnClickListener(new SwapMaskFourListener(this));
            label5.setOnClickListener(new SwapMaskFiveListener(this));
            // Opens the dialog as soon as layout is done, for whatever slot psKey already names,
            // and leaves dialogToggle true.
            showDialog();
        }
    }

}
