/*
 * Feeds a font picker list with one of three font sources: every file in the "fonts" asset folder,
 * a recommended list that puts locale-specific fonts ahead of a shared list, or a history array.
 * The chosen source is fixed by the menu value passed to the constructor and is read by getCount
 * and getView. The font arrays and the selected font name are static, so TextPreviousView.setFont
 * can read the same arrays by menu and position, and every adapter instance sees one shared
 * selection. getView renders each row in its own typeface, shows a display name built from the
 * file name, and highlights the row matching selected_font_name.
 */
package com.privodex.Moldiv.deco.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.others.Common;

import java.io.IOException;
import java.util.Locale;

import velderex.photomixer.photoeditor.collagemaker.R;

public class ListViewFontAdapter extends BaseAdapter {

    /* inner class : ViewHolder */
    class ViewHolder {
        /**
         * Cached child views for a row, stored in the row's tag so recycled rows skip
         * findViewById.
         */
        TextView text_font;
        ImageView text_new;
    }

    /**
     * Menu selectors for the constructor, getCount, getView and setSelectedFontPosition; any value
     * other than ALL or RECOMMEND falls through to the history branch in getView and
     * setSelectedFontPosition.
     */
    public static final int ALL = 0;
    public static final int RECOMMEND = 1;
    public static final int HISTORY = 2;

    private Context context;
    private LayoutInflater mInflater;

    /**
     * Static and shared by all instances: building an ALL or RECOMMEND adapter overwrites fonts or
     * recommend for every reader, including TextPreviousView.setFont.
     */
    public static     String[] fonts;
    public static     String[] recommend;
    public static  String[] history;

    /**
     * Shared recommended files (53 entries), copied after any locale-only fonts by
     * setRecommendList; each must exist under the "fonts" asset folder for createFromAsset to load
     * it.
     */
    public static String[] recommend_all_list = {
        "ABeeZee-Regular.ttf",
        "AmaticSC-Regular.ttf",
        "Asap-BoldItalic.ttf",
        "Astloch-Regular.ttf",
        "Bangers.ttf",
        "Blackout Sunrise.ttf",
        "Blackout Two AM.ttf",
        "BLANCH CAPS INLINE.ttf",
        "BLANCH CAPS LIGHT.ttf",
        "Calligraffitti-Regular.ttf",
        "ChelseaMarket-Regular.ttf",
        "Chunk.ttf",
        "CinzelDecorative.ttf",
        "Dancing Script.ttf",
        "DawningofaNewDay.ttf",
        "Effortless.ttf",
        "ExpletusSans-Regular.ttf",
        "Fanwood Text.otf",
        "Folkshadow.otf",
        "GrandHotel-Regular.ttf",
        "HomemadeApple.ttf",
        "Iceberg-Regular.ttf",
        "Impact Label Reversed.ttf",
        "JennaSue.ttf",
        "Journal.ttf",
        "Knewave.ttf",
        "KOMIKAX.ttf",
        "LeagueGothic-Regular.otf",
        "LeagueScript.otf",
        "Linden Hill.otf",
        "LobsterTwo-Regular.ttf",
        "Meddon.ttf",
        "MeriendaOne-Regular.ttf",
        "Monoton-Regular.ttf",
        "NovaFlat.ttf",
        "Orbitron Medium.ttf",
        "Ostrich Bold.ttf",
        "Pacifico.ttf",
        "PEANUTS.TTF",
        "PressStart2P.ttf",
        "Quicksand Dash.otf",
        "Quirky Nots.otf",
        "RacingSansOne-Regular.ttf",
        "Raleway Thin.ttf",
        "RockSalt.ttf",
        "Sequi regular.otf",
        "SixCaps.ttf",
        "Snickles.ttf",
        "Sniglet Regular.ttf",
        "SpecialElite.ttf",
        "UnifrakturMaguntia-Book.ttf",
        "Warnes-Regular.ttf",
        "Windsong.ttf"};

    private int menu;

    /**
     * Full file name of the current font; rows are highlighted when this starts with their file
     * name.
     */
    public static String selected_font_name;

    public ListViewFontAdapter( Context c, int menu ) {
        mInflater = LayoutInflater.from(c);
        context = c;

        this.menu = menu;

        if (menu == ALL) {
            try {
                // On IOException the catch is empty, so fonts keeps whatever array it held before.
                fonts = context.getAssets().list("fonts");
            } catch (IOException e) { }
        } else if (menu == RECOMMEND) {

            // Counts the locale-only fonts written, which becomes the offset where the shared list
            // starts.
            int index = 0;

            // 한국어
            if (Common.language.equals(Locale.KOREAN.toString())) {
                // Korean sizes the array as 4 + 53 = 57: indices 0 to 3 hold the four Korean fonts
                // and 4 to 56 the shared list.
                recommend = new String[4 + recommend_all_list.length];
                recommend[index++] = "NanumBrush.ttf";
                recommend[index++] = "DaraeHand.ttf";
                recommend[index++] = "BM-HANNA.otf";
                recommend[index++] = "TetrisL.ttf";
            }
            // 일본어
            else if (Common.language.equals( Locale.JAPANESE.toString() )) {
                // Japanese gives 2 + 53 = 55 slots, with the shared list starting at index 2.
                recommend = new String[2 + recommend_all_list.length];
                recommend[index++] = "RiiPopkaku_Regular.otf";
                recommend[index++] = "Mutsuki.ttf";
            }
            // 다른 언어
            else {
                recommend = new String[recommend_all_list.length];
            }

            // Must run after the array is sized and the locale entries are written, since it fills
            // from index onward. setDefaultFontPosition then resets the shared selection to the
            // locale default each time a RECOMMEND adapter is built.
            setRecommendList( index );
            setDefaultFontPosition();

        }
    }

    /**
     * Picks the same per-locale default font file that TextPreviousView.addText applies to a new
     * text, so the highlighted row matches the new text's font.
     */
    public static void setDefaultFontPosition() {

        // 한국어
        if (Common.language.equals(Locale.KOREAN.toString())) {
            selected_font_name = "NanumBrush.ttf";
        }
        // 일본어
        else if (Common.language.equals(Locale.JAPANESE.toString())) {
            selected_font_name = "RiiPopkaku_Regular.otf";
        }
        else {
            selected_font_name = "Bangers.ttf";
        }
    }

    /**
     * Copies recommend_all_list into recommend starting at start; with start 4, entry 0 lands at
     * recommend[4]. The array must already have start + 53 slots.
     */
    private void setRecommendList( int start ) {

        int i = 0;

        for (String value : recommend_all_list) {
            recommend[i + start] = value;
            i++;
        }
    }

    public int getCount() {

        // ALL reads fonts without a null check, so the asset listing must have succeeded in the
        // constructor.
        if ( menu == ALL) {
            return fonts.length;
        } else if ( menu == RECOMMEND) {
            if (recommend != null) {
                return recommend.length;

            } else {
                return -1;
            }
        } else if ( menu == HISTORY ){
            // A history whose first entry is the string "empty" counts as having no fonts, the
            // same as a null array.
            if (history != null && !history[0].equals("empty")) {
                return history.length;
            } else {
                return -1;
            }
        }

        return -1;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView and its ViewHolder when one is supplied; otherwise inflates the row
     * layout and tags it with a new holder.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.text_font_listview_layout, null);
            holder = new ViewHolder();
            holder.text_font = (TextView) convertView.findViewById(R.id.text_font);
            holder.text_new = (ImageView) convertView.findViewById(R.id.text_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Typeface myFont;

        if(menu == ALL) {
            myFont = Typeface.createFromAsset(context.getAssets(), "fonts/"+ fonts[position]);
            // The display name is the text before the first dot, so "Blackout Two AM.ttf" becomes
            // "Blackout Two AM"; a file name with no dot makes indexOf return -1 and substring
            // throw.
            int dotIndex = fonts[position].indexOf(".");
            String fontName = fonts[position].substring(0, dotIndex);
            holder.text_font.setText(checkLocaleFont(fontName));
            holder.text_font.setTypeface(myFont);

            // A prefix check against the full file name, so the selected name marks the row whose
            // file name it starts with.
            if (selected_font_name.startsWith(fonts[position])) {
                convertView.setBackgroundColor(Color.parseColor("#ff9600"));
            } else{
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

        }
        else if (menu == RECOMMEND) {

            myFont = Typeface.createFromAsset(context.getAssets(), "fonts/"+ recommend[position]);
            int dotIndex = recommend[position].indexOf(".");
            String fontName = recommend[position].substring(0, dotIndex);
            holder.text_font.setText(checkLocaleFont(fontName));
            holder.text_font.setTypeface(myFont);
            // The new-badge image is made visible only in the recommended branch.
            holder.text_new.setVisibility(View.VISIBLE);

            if (selected_font_name.startsWith(recommend[position])) {
                convertView.setBackgroundColor(Color.parseColor("#ff9600"));
            } else{
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        else {
            // 최근에 사용한 폰트가 없을 때
            if(history == null || history[0].equals("empty") ) {

            }
            // 기존에 사용한 폰트가 있을 때
            else {
                // History entries are loaded from the same "fonts" asset folder as the other two
                // sources.
                myFont = Typeface.createFromAsset(context.getAssets(), "fonts/"+ history[position]);
                int dotIndex = history[position].indexOf(".");
                String fontName = history[position].substring(0, dotIndex);
                holder.text_font.setText(checkLocaleFont(fontName));
                holder.text_font.setTypeface(myFont);

                if (selected_font_name.startsWith(history[position])) {
                    convertView.setBackgroundColor(Color.parseColor("#ff9600"));
                } else{
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        holder.text_font.setGravity(Gravity.CENTER);
        return convertView;
    }

    /**
     * Swaps the six locale font base names for localized string resources and leaves every other
     * name as is; either way a trailing space is added, e.g. "Pacifico" becomes "Pacifico ".
     */
    private String checkLocaleFont(String value) {


        if (value.startsWith("BM-HANNA")) {
            value = context.getString(R.string.and_text_locale_font_hanna) + " ";
        }
        else if (value.startsWith("DaraeHand")) {
            value = context.getString(R.string.and_text_locale_font_darae) + " ";
        }
        else if (value.startsWith("NanumBrush")) {
            value = context.getString(R.string.and_text_locale_font_nanum) + " ";
        }
        else if (value.startsWith( "TetrisL" )) {
            value = context.getString(R.string.and_text_locale_font_tetris) + " ";
        }
        else if (value.startsWith( "Mutsuki" )) {
            value = context.getString(R.string.and_text_locale_font_mutsuki) + " ";
        }
        else if (value.startsWith( "RiiPopkaku_Regular" )) {
            value = context.getString(R.string.and_text_locale_font_RiiPopkaku) + " ";
        }
        else {
            value += " ";
        }

        return value;
    }

    public void setFontName(String name) {
        this.selected_font_name  = name;
    }

    /**
     * Copies the file name at position in the chosen menu's array into the shared selection; the
     * index must be valid for that array, and any menu other than ALL or RECOMMEND reads history.
     */
    public void setSelectedFontPosition( int menu, int position ) {

        if(menu == ALL) {
            selected_font_name = fonts[position];
        }
        else if (menu == RECOMMEND) {
            selected_font_name = recommend[position];
        }
        else {
            selected_font_name = history[position];
        }
    }
}
