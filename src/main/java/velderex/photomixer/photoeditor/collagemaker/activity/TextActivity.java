/*
 * An Android activity that lets the user type text, style it in a live preview, render that
 * preview into a bitmap drawable kept in CollageUtils.previewDrawable, and return RESULT_OK. The
 * styles are font, solid color or bitmap-shader fill, letter spacing, size and drop shadow. The
 * EditText feeds the preview through a TextWatcher. Four tab buttons each show one of four panels
 * (font list, shader layout, color grid, format controls) and hide the other three. Shadow radius
 * and offsets live in int fields that, with the shared color field, are passed together to
 * setShadowLayer on every change. On Done an interstitial ad loads behind a please-wait dialog,
 * and the activity finishes only when that ad is closed or fails to load.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageUtils;
import unnamed.BitmapSpinnerAdapter;
import unnamed.ResourceSpinnerAdapter;
import unnamed.ColorPickerTheme;
import unnamed.ColorPickerCallback;
import unnamed.ColorSelectListener;
import unnamed.ColorPickerDialog;

public class TextActivity extends Activity {
    // Shared by the text color picker and the shadow color picker
    int color = -1;

    private InputMethodManager inputMethodManager;
    private EditText textContent;
    LetterSpacingTextView textPreview;
    private RelativeLayout rootLayout;
    private GridView shaderGrid;
    private ResourceSpinnerAdapter shaderAdapter;
    /**
     * Selects which CollageUtils shader array the shader grid's click handler indexes. It starts
     * at 0 to match the candy adapter installed in onCreate.
     */
    private int shaderType = 0;
    /**
     * Nine cells for the color grid: indexes 0 to 7 line up with presetColors, and index 8 is the
     * cell that opens the color picker instead of applying a preset.
     */
    private final int[] shaderImageIds = {R.drawable.color1, R.drawable.color2, R.drawable.color3, R.drawable.color4,
            R.drawable.color5, R.drawable.color6, R.drawable.color7, R.drawable.color8, R.drawable.rgb1};
    private LinearLayout shaderLayout,format,shadowcolorlayout;
    private GridView colorGrid;
    /**
     * Holds the bitmap decoded on the most recent shader pick; each pick overwrites it.
     */
    private Bitmap shaderBitmap;
    private ListView fontList;
    private SeekBar seekbarspace,seekbarsize,seekbarblur,seekbarx,seekbary;


    /**
     * Listed in the font list by FontListAdapter. FontSelectListener hardcodes the same names by
     * position, so the order here must stay in step with that if/else chain.
     */
    private final String[] fontFileNames = {"2.ttf", "Alpha Romanie G98.ttf", "Balker.ttf", "Balthazar Regular.ttf",
            "Bandy Regular.ttf", "Caligula.ttf", "Carleton.ttf", "Dauphin.ttf", "Final Frontier.ttf",
            "Font Error.ttf", "PenguinAttack.ttf", "Scurlock.ttf"};
    /**
     * Indexed directly by the color grid position, so entry i must correspond to grid cell i for i
     * from 0 to 7.
     */
    int[] presetColors = {
            Color.parseColor("#0084FF"), //Blue
            Color.parseColor("#20CEF5"), //Blue Ocean
            Color.parseColor("#FFC300"), //Yellow Light
            Color.parseColor("#FA3C4C"), //Red Light
            Color.parseColor("#019587"), //Green Blue
            Color.parseColor("#13CF13"), //Light Green
            Color.parseColor("#FF7E29"), //Orange
            Color.parseColor("#E68585")  //Peach
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addtext_dialogbox);
        // Kept in a field because the color-picker builders run inside anonymous listeners, where
        // this would be the listener rather than the activity.
        this.context = this;
        this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        this.textContent = (EditText) findViewById(R.id.txtContent);
        this.textPreview = (LetterSpacingTextView) findViewById(R.id.txtPreview);
        this.fontList = (ListView) findViewById(R.id.lstFonts1);
        this.shaderLayout = (LinearLayout) findViewById(R.id.shader_layout);
        this.colorGrid = (GridView) findViewById(R.id.gridview_color);
        TextView fontsBtn = (TextView) findViewById(R.id.btnFonts);
        TextView shaderBtn = (TextView) findViewById(R.id.btnShader);
        TextView colorBtn = (TextView) findViewById(R.id.btnColor);
        shadowcolorlayout = (LinearLayout) findViewById(R.id.shadowcolor);

        ImageView candyBtn = (ImageView) findViewById(R.id.candy);
        ImageView metalBtn = (ImageView) findViewById(R.id.metal);
        ImageView textureBtn = (ImageView) findViewById(R.id.text);
        ImageView done = findViewById(R.id.btnSave);
        this.rootLayout = (RelativeLayout) findViewById(R.id.layout123456);
        ImageView exit = findViewById(R.id.backtext);
        this.shaderGrid = (GridView) findViewById(R.id.gridview_shader);
        seekbarspace = (SeekBar) findViewById(R.id.seekbar1);
        seekbarsize = (SeekBar) findViewById(R.id.sb_size);
        seekbarblur = (SeekBar) findViewById(R.id.shadowblur);
        seekbarx = (SeekBar) findViewById(R.id.shadowx);
        seekbary = (SeekBar) findViewById(R.id.shadowy);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }

        });
        TextView txtFormat = findViewById(R.id.btnFormat);
        format = findViewById(R.id.format);
        // This runs before the size listener is registered below, so it only positions the thumb
        // and does not resize the preview; the first resize happens when the user moves the bar.
        seekbarsize.setProgress(20);
        this.colorGrid.setAdapter(new BitmapSpinnerAdapter(getApplicationContext(), shaderImageIds));
        this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last grid cell (rgb1) opens a free color picker. Every other position picks
                // the matching presetColors entry; for example, position 2 gives #FFC300.
                if (position == 8) {
                    ColorPickerDialog.with(context)
                            .setTitle("Choose color")
                            .initialColor(color)
                            .setStyle(ColorPickerTheme.Style.DEFAULT)
                            .withDefaults()
                            .setCallback(new ColorPickerCallback() {
                            })
                            .setPositiveButton("ok", new ColorSelectListener() {
                                @Override
                                public final void onColorSelected(int selectedColor) {
                                    // Writing the shared field means the next shadow change also
                                    // uses this color, and the shadow picker will open on it.
                                    color = selectedColor;
                                    // A shader on the paint takes precedence over the text color
                                    // when drawing. Without clearing it, a previously picked
                                    // shader fill would hide the chosen color.
                                    textPreview.getPaint().setShader(null);
                                    textPreview.setTextColor(color);
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .build()
                            .show();
                } else {
                    textPreview.getPaint().setShader(null);
                    textPreview.setTextColor(presetColors[position]);
                }
            }
        });

        this.fontList.setAdapter(new FontListAdapter(this, fontFileNames));
        this.fontList.setOnItemClickListener(new FontSelectListener());
        // Candy is the initial shader set, consistent with shaderType starting at 0.
        this.shaderAdapter = new ResourceSpinnerAdapter(getApplicationContext(), CollageUtils.candyShaderIds);
        this.shaderGrid.setAdapter(this.shaderAdapter);
        this.textContent.addTextChangedListener(new TextChangeWatcher());
        this.textContent.setOnFocusChangeListener(new FocusChangeListener());
        this.fontList.setOnItemClickListener(new FontSelectListener());
        fontsBtn.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                // Each tab button makes exactly one of the four panels visible and hides the other
                // three.
                fontList.setVisibility(View.VISIBLE);
                shaderLayout.setVisibility(View.GONE);
                colorGrid.setVisibility(View.GONE);
                format.setVisibility(View.GONE);

            }

        });
        shaderBtn.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                fontList.setVisibility(View.GONE);
                shaderLayout.setVisibility(View.VISIBLE);
                colorGrid.setVisibility(View.GONE);
                format.setVisibility(View.GONE);

            }

        });
        colorBtn.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                fontList.setVisibility(View.GONE);
                shaderLayout.setVisibility(View.GONE);
                colorGrid.setVisibility(View.VISIBLE);
                format.setVisibility(View.GONE);
            }

        });
        candyBtn.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                // shaderType is updated together with the adapter so the grid click handler
                // decodes from the same array whose thumbnails are shown.
                shaderType = 0;
                shaderAdapter = new ResourceSpinnerAdapter(getApplicationContext(), CollageUtils.candyShaderIds);
                shaderGrid.setAdapter(shaderAdapter);

            }

        });
        metalBtn.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                shaderType = 1;
                shaderAdapter = new ResourceSpinnerAdapter(getApplicationContext(), CollageUtils.metalShaderIds);
                shaderGrid.setAdapter(shaderAdapter);

            }

        });
        textureBtn.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                shaderType = 2;
                shaderAdapter = new ResourceSpinnerAdapter(getApplicationContext(), CollageUtils.textureShaderIds);
                shaderGrid.setAdapter(shaderAdapter);

            }

        });

        txtFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                format.setVisibility(View.VISIBLE);
                fontList.setVisibility(View.GONE);
                shaderLayout.setVisibility(View.GONE);
                colorGrid.setVisibility(View.GONE);
            }
        });

        shadowcolorlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same color field as the text picker, so it opens on whatever color was
                // picked last in either dialog.
                ColorPickerDialog.with(context)
                        .setTitle("Choose color")
                        .initialColor(color)
                        .setStyle(ColorPickerTheme.Style.DEFAULT)
                        .withDefaults()
                        .setCallback(new ColorPickerCallback() {
                        })
                        .setPositiveButton("ok", new ColorSelectListener() {
                            @Override
                            public final void onColorSelected(int selectedColor) {
                                color = selectedColor;
                                // The radius and offsets are re-sent from the fields because
                                // setShadowLayer replaces all four shadow values at once.
                                textPreview.setShadowLayer(shadowradius,shadowdx,shadowdy,color);

                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .build()
                        .show();

            }
        });

        seekbarspace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Passes the raw seekbar progress to the preview's own letter-spacing method.
                textPreview.setLetterSpacing(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekbarsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds an offset of 10 so the text never shrinks to zero. For example, progress 0
                // gives size 10 and progress 20 gives 30, in the scaled-pixel units
                // TextView.setTextSize(float) uses.
                textPreview.setTextSize(progress+10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekbarblur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored in a field so the offset seekbars can re-apply the current blur along
                // with their own value.
                shadowradius = progress;
                textPreview.setShadowLayer(shadowradius, shadowdx, shadowdy,color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekbarx.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Kept in a field, like the blur and the vertical offset, so every other shadow
                // control re-applies this value too.
                shadowdx = progress;
                textPreview.setShadowLayer(shadowradius, shadowdx, shadowdy,color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekbary.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowdy = progress;
                textPreview.setShadowLayer(shadowradius, shadowdx, shadowdy,color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        shaderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position must be within the array the current adapter was built from; shaderType
            // keeps the two in step.
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // shaderType decides which array position indexes. It has to match the adapter the
                // last tab button installed: 0 is candyShaderIds, 1 is metalShaderIds, 2 is
                // textureShaderIds.
                if (shaderType == 0) {
                    shaderBitmap = BitmapFactory.decodeResource(getResources(), CollageUtils.candyShaderIds[position]);
                } else if (shaderType == 1) {
                    shaderBitmap = BitmapFactory.decodeResource(getResources(), CollageUtils.metalShaderIds[position]);
                } else if (shaderType == 2) {
                    shaderBitmap = BitmapFactory.decodeResource(getResources(), CollageUtils.textureShaderIds[position]);
                }
                // MIRROR tiling repeats the bitmap, flipped at each edge, so a small texture
                // covers text of any size without hard seams.
                Shader textShader = new BitmapShader(shaderBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                // Changing the paint's shader alone does not schedule a redraw, so invalidate is
                // needed for the preview to show the new fill.
                textPreview.getPaint().setShader(textShader);
                textPreview.invalidate();
            }

        });
        done.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Only non-blank text is rendered. With empty or whitespace-only text,
                // previewDrawable is left as it was, but the activity still goes on to finish with
                // RESULT_OK.
                if (textPreview.getText() != null && textPreview.getText().toString().trim().length() > 0) {
                    // The bitmap takes the preview's current laid-out size in pixels, so the
                    // result matches what is on screen.
                    Bitmap bitmap = Bitmap.createBitmap(textPreview.getWidth(), textPreview.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // Drawing the view itself captures typeface, size, spacing, shader fill and
                    // shadow exactly as previewed.
                    textPreview.draw(canvas);
                    CollageUtils.previewDrawable = new BitmapDrawable(getResources(), bitmap);
                }
                // A non-cancelable wait dialog covers the ad load, so the user cannot back out
                // while the request is pending.
                final Dialog dialog = new Dialog(TextActivity.this, R.style.AlertDialogCustom);
                dialog.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_please_wait, null);
                dialog.setContentView(dialogView);
                ProgressBar progressBar = dialogView.findViewById(R.id.progress_bar);
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
                dialog.show();
                // The window exists only after show, so its background is made transparent
                // afterwards to leave just the progress indicator visible.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                final InterstitialAd ad = new InterstitialAd(TextActivity.this);
                ad.setAdUnitId(CollageUtils.interstitialAdId);
                AdRequest adRequest = new AdRequest.Builder().build();
                ad.setAdListener(new AdListener() {
                    public final void onAdClosed() {
                        super.onAdClosed();
                        dialog.dismiss();
                        // The activity finishes only after the ad is closed or fails to load. A
                        // loaded ad finishes through onAdClosed.
                        setResult(RESULT_OK);
                        finish();
                    }

                    // Mirrors the close path so the activity still returns its result when no ad
                    // can be shown.
                    public final void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }

                    // Only dismisses the dialog and shows the ad. Finishing is left to onAdClosed,
                    // so the result is delivered after the user dismisses the ad.
                    public final void onAdLoaded() {
                        dialog.dismiss();
                        ad.show();
                    }
                });
                // Loading starts last, once the listener is attached, so none of the three
                // callbacks can be missed.
                ad.loadAd(adRequest);
            }
        });
    }


    /**
     * Hides the soft keyboard whenever the text field loses focus, using that field's window
     * token. Gaining focus does nothing here.
     */
    final class FocusChangeListener implements View.OnFocusChangeListener {
        FocusChangeListener() {
        }

        /**
         * The flag 0 passed with the window token requests no special hide behavior.
         */
        public final void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Maps a font list position to its asset file and applies it to the preview. A new Typeface is
     * created from the asset on every click, and positions above 11 change nothing.
     */
    final class FontSelectListener implements AdapterView.OnItemClickListener {
        FontSelectListener() {
        }

        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "2.ttf"));
            } else if (position == 1) {
                textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "Alpha Romanie G98.ttf"));
            } else if (position == 2) {
                textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "Balker.ttf"));
            } else if (position == 3) {
                textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "Balthazar Regular.ttf"));
            } else if (position == 4) {
                textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "Bandy Regular.ttf"));
            } else if (position == 5) {
                textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "Caligula.ttf"));
            } else if (position == 6) {
                textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "Carleton.ttf"));
            } else if (position == 7) {
                textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "Dauphin.ttf"));
            } else if (position == 8) {
                textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "Final Frontier.ttf"));
            } else if (position == 9) {
                textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "Font Error.ttf"));
            } else if (position == 10) {
                textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "PenguinAttack.ttf"));
            } else if (position == 11) {
                textPreview.setTypeface(Typeface.createFromAsset(getAssets(), "Scurlock.ttf"));
            }
        }
    }

    /**
     * Mirrors the text field into the preview as the user types. Only onTextChanged acts; the
     * other two callbacks are empty.
     */
    final class TextChangeWatcher implements TextWatcher {
        TextChangeWatcher() {
        }

        public final void afterTextChanged(Editable s) {
        }

        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies the whole field content on each change rather than applying the
            // start/before/count delta, so the preview always equals the field.
            textPreview.setText(textContent.getText().toString());
        }
    }

    /**
     * As Java int fields these start at 0 until a shadow seekbar moves, so a color picked first
     * produces a shadow with zero radius and offsets.
     */
    int shadowradius,shadowdx,shadowdy;
    /**
     * Set to the activity in onCreate and read by the color-picker listeners.
     */
    Context context;
    /**
     * Supplies one row per font file, each drawn in its own typeface so the list works as a font
     * preview.
     */
    public final class FontListAdapter extends BaseAdapter {
        Context context;
        String[] items;

        public FontListAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        public final int getCount() {
            // The row count is the length of the array passed in, so adding a font means adding
            // its name here and a matching branch in FontSelectListener.
            return this.items.length;
        }

        /**
         * Returns null; the font click handler works from the position alone and never calls this.
         */
        public final Object getItem(int position) {
            return null;
        }

        public final long getItemId(int position) {
            // The position doubles as the item id.
            return (long) position;
        }

        @SuppressLint("ViewHolder")
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused; the ViewHolder
            // lint warning is suppressed for that reason.
            View view = getLayoutInflater().inflate(R.layout.spinner1, parent, false);
            TextView textView = view.findViewById(R.id.textViewFont);
            textView.setText(this.items[position]);
            // The typeface comes from the asset named by items[position]. The label shown to the
            // user ends up as the fixed sample "Text Font" set next, replacing the file name set
            // above.
            textView.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.items[position]));
            textView.setText("Text Font");
            return view;
        }
    }

}
