/*
 * Builds and serves a staggered grid of magazine layout thumbnails in two columns, or three on
 * tablets. setColumnCount places each layout into the shortest column, records it in a shared slot
 * array, and queues it under its column. The grid then pulls queue heads into slots with
 * setMagazineList and asks getMagazineOffsetAt for a column's vertical offset. getView draws each
 * slot's thumbnail with a premium badge and a selection mark. Both the slot array and the column
 * count are static, so every instance reads the values from the latest setColumnCount.
 */
package com.privodex.Moldiv.main.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.gallery.sub.MemCache;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Util.inspiration.post.ListAdapter;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * 매거진 레이아웃 목록 어댑터.
 *
 */
public class MagazineListAdapter extends ListAdapter {

    public enum MAGAZINE_LIST_POSITION {
        LEFT,
        CENTER,
        RIGHT,
    }

    private static final String TAG = MagazineListAdapter.class.getSimpleName();

    /**
     * Column count in effect; setColumnCount writes it and convertPositionToListPosition reads it
     * to map a column index to LEFT/CENTER/RIGHT.
     */
    public static int magazineColumnCount = 2;

    public static final int MAGAZINE_COLUME_2 = 2;
    public static final int MAGAZINE_COLUME_3 = 3;

    private LayoutInflater mInflater;

    /**
     * Slot array indexed by grid position, holding each slot's magazine info; static, so all
     * adapters share it and release() drops it for every instance.
     */
    private static MagazineInfo[] magazineInfoList;

    /**
     * Queue of magazines assigned to the left column in placement order; the head is the next one
     * a slot takes, and placed entries are removed.
     */
    private ArrayList<MagazineInfo> left = new ArrayList<>();

    private ArrayList<MagazineInfo> center = new ArrayList<>();

    private ArrayList<MagazineInfo> right = new ArrayList<>();

    private Context context;
    private int mColumnW;

    private final int MAGAZINE_SIZE = 100;

    /**
     * Decode options shared by every thumbnail decode in getView; setColumnCount configures them
     * before any view is drawn.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();

    /**
     * columnW is the pixel width thumbnails are scaled to in getView.
     */
    public MagazineListAdapter(Context context, int columnW) {
        super(context);

        this.context = context;
        this.mColumnW = columnW;

        mInflater = LayoutInflater.from(context);
    }

    /**
     * Empties the three column queues and nulls the shared slot array, so the next build allocates
     * a fresh array sized to the current layout count.
     */
    public void release() {
        left.clear();
        center.clear();
        right.clear();
        magazineInfoList = null;
    }

    /**
     * Releasing first matters because setColumnCount appends to the column queues; without it,
     * entries from the previous column count would stay queued.
     */
    public void changeColumnCount(int columnCount) {
        release();
        setColumnCount(columnCount);
    }

    /**
     * One magazine entry: id is the thumbnail drawable resource, itemPosition the 1-based magazine
     * number (-1 for placeholders), listPosition its column (null for placeholders).
     */
    class MagazineInfo {
        private Integer id;
        private int itemPosition;
        private MAGAZINE_LIST_POSITION listPosition;
        private boolean isFake = false;

        public MagazineInfo(Integer id, int itemPosition, MAGAZINE_LIST_POSITION listPosition) {
            this.id = id;
            this.itemPosition = itemPosition;
            this.listPosition = listPosition;
        }
    }

    /**
     * Fills every null slot with a placeholder flagged isFake, so later scans over the slot array
     * meet no nulls; requires the array to exist.
     */
    public void addFakeItemsToEmptyChild() {
        for (int i=0; i<magazineInfoList.length; i++) {
            if(magazineInfoList[i] == null) {
                magazineInfoList[i] = new MagazineInfo(-1, -1, null);
                magazineInfoList[i].isFake = true;
            }
        }
    }

    private void setMagazineInfoList() {

        ArrayList<MagazineInfo> infoList = new ArrayList<>();
        addMagazineInfoItems(infoList, MAGAZINE_COLUME_2);

        setListPositionItem(infoList);
    }

    private void setMagazineInfoListTriple() {

        ArrayList<MagazineInfo> infoList = new ArrayList<>();
        addMagazineInfoItems(infoList, MAGAZINE_COLUME_3);

        setListPositionItem(infoList);
    }

    /**
     * One item per magazine layout (numbers 1..count, thumbnail drawable magazine_thumb_<number>),
     * in list order: each goes under the column that ends highest so far, heights by magazine
     * ratio, as the grid places them, and fills the list position it shows at.
     */
    private void addMagazineInfoItems(ArrayList<MagazineInfo> infoList, int columnCount) {

        int count = LayoutManager.sharedInstance().numberOfMagazineLayouts();
        float[] columnHeights = new float[columnCount];

        // An existing array is reused as is; only a null array (after release or on first use) is
        // allocated here.
        if (magazineInfoList == null) {
            magazineInfoList = new MagazineInfo[count];
        }

        for (int position = 0; position < count; position++) {
            int column = 0;
            // Strict "<" sends ties to the lower column: with ratios 1.5, 1.0, 1.2 over two
            // columns, items go to columns 0, 1, 1, leaving heights 1.5 and 2.2.
            for (int i = 1; i < columnCount; i++) {
                if (columnHeights[i] < columnHeights[column])
                    column = i;
            }

            Layout magLayout = LayoutManager.sharedInstance().magazineLayoutOfNumber(position + 1);
            columnHeights[column] += magLayout.getMagazineRatio();

            // With two columns, column 1 is the last column and maps to RIGHT, so CENTER only
            // occurs with three columns.
            MAGAZINE_LIST_POSITION listPosition = column == 0 ? MAGAZINE_LIST_POSITION.LEFT
                    : (column == columnCount - 1 ? MAGAZINE_LIST_POSITION.RIGHT : MAGAZINE_LIST_POSITION.CENTER);
            MagazineInfo info = new MagazineInfo(JBResource.getId("drawable", "magazine_thumb_" + (position + 1)), position + 1, listPosition);
            infoList.add(info);
            magazineInfoList[position] = info;
        }
    }

    /**
     * Splits the built items into the left/center/right queues, keeping placement order within
     * each, then empties the temporary list.
     */
    private void setListPositionItem(ArrayList<MagazineInfo> infoList) {

        if (magazineInfoList == null) {
            magazineInfoList = new MagazineInfo[infoList.size()];
        }

        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).listPosition == MAGAZINE_LIST_POSITION.LEFT)
                left.add(infoList.get(i));
            else if (infoList.get(i).listPosition == MAGAZINE_LIST_POSITION.CENTER)
                center.add(infoList.get(i));
            else if (infoList.get(i).listPosition == MAGAZINE_LIST_POSITION.RIGHT)
                right.add(infoList.get(i));
        }

        infoList.clear();
    }

    public void setColumnCount(int count) {

        // Tablets always get three columns, whatever count the caller asked for.
        if( JBDevice.getScreenType().isTablet() ) count = MAGAZINE_COLUME_3;

        // RGB_565 halves per-pixel memory versus ARGB_8888, and inScaled=false keeps the
        // drawable's own pixel size so getView can scale to the column width itself.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inScaled = false;
        // Counts other than 2 or 3 build nothing, yet are still stored as the column count below.
        switch (count) {
            case MAGAZINE_COLUME_2:
                setMagazineInfoList();
                break;
            case MAGAZINE_COLUME_3:
                setMagazineInfoListTriple();
                break;
        }

        MagazineListAdapter.magazineColumnCount = count;
        notifyDataSetChanged();
    }

    public int getMagazineIndexByListPosition(int position) {
        return magazineInfoList[position].itemPosition;
    }

    /**
     * Linear search for the slot holding magazine number index; returns 0 when none matches, which
     * is indistinguishable from a match in slot 0.
     */
    public int getMagazineLocationToIndex(int index) {

        for (int i = 0; i < magazineInfoList.length; i++) {
            if (magazineInfoList[i].itemPosition == index)
                return i;
        }
        return 0;
    }

    /**
     * Empty or placeholder slots take the head of the given column's queue; a slot that already
     * holds a real magazine instead has that magazine removed from the given column's queue,
     * marking it as loaded.
     */
    public void setMagazineList(int position, int column) {

        MAGAZINE_LIST_POSITION listPosition;

        if (magazineInfoList[position] == null) {
            addMagazineItemPositionAt(position, column);
            return;
        }

        if (magazineInfoList[position].isFake) {
            addMagazineItemPositionAt(position, column);
            return;

        } else {
            listPosition = convertPositionToListPosition(column);

            if (listPosition == MAGAZINE_LIST_POSITION.LEFT) {

                if (left.isEmpty())
                    return;

                removeLoadedItem(left, magazineInfoList[position].itemPosition, listPosition);

            } else if (listPosition == MAGAZINE_LIST_POSITION.CENTER) {

                if (center.isEmpty())
                    return;

                removeLoadedItem(center, magazineInfoList[position].itemPosition, listPosition);

            } else if (listPosition == MAGAZINE_LIST_POSITION.RIGHT) {

                if (right.isEmpty())
                    return;

                removeLoadedItem(right, magazineInfoList[position].itemPosition, listPosition);
            }
        }
    }

    /**
     * Columns are tried left, center, right; a non-zero result ends the search, so a real offset
     * of 0 in one column lets the next column answer.
     */
    public int getMagazineOffsetAt(int theoryItemNumber, int indexOfMagazine) {

        int offset = 0;

        offset = findListPositionIndex(left, MAGAZINE_LIST_POSITION.LEFT, indexOfMagazine, theoryItemNumber, offset);
        offset = findListPositionIndex(center, MAGAZINE_LIST_POSITION.CENTER, indexOfMagazine, theoryItemNumber, offset);
        offset = findListPositionIndex(right, MAGAZINE_LIST_POSITION.RIGHT, indexOfMagazine, theoryItemNumber, offset);

        return offset;
    }

    /**
     * Sums theoryItemNumber × ratio for queue entries ahead of indexOfMagazine, then adds the
     * heights of same-column slots placed before the slot holding the queue head; returns 0 if the
     * magazine is not queued here.
     */
    private int findListPositionIndex(ArrayList<MagazineInfo> list, MAGAZINE_LIST_POSITION listPosition, int indexOfMagazine, int theoryItemNumber, int offset) {

        MAGAZINE_LIST_POSITION magazinePosition = listPosition;

        int minItemPosition = -1;

        // A positive incoming offset means an earlier column already answered, so it is passed
        // through unchanged.
        if (offset > 0 || list.isEmpty())
            return offset;

        for (int i=0; i< list.size(); i++) {
            int thisItemPosition = list.get(i).itemPosition;

            // The first queue entry is the column's next unplaced magazine; the slot scan below
            // stops once it reaches it.
            if(minItemPosition == -1)
                minItemPosition = thisItemPosition;

            if(thisItemPosition == indexOfMagazine) {
                for (int j = 0; j < magazineInfoList.length; j++) {
                    int magItemPosition = magazineInfoList[j].itemPosition;

                    if(magItemPosition == minItemPosition)
                        return offset;

                    MAGAZINE_LIST_POSITION magPosition = magazineInfoList[j].listPosition;

                    // A placeholder marks where real slots end, so the scan stops there and
                    // returns what it has summed.
                    if (magazineInfoList[j].isFake)
                        break;

                    Layout magLayout = LayoutManager.sharedInstance().magazineLayoutOfNumber(magItemPosition);
                    float magRatio = magLayout.getMagazineRatio();

                    if(magPosition == magazinePosition)
                        offset += theoryItemNumber * magRatio;

                }
                return offset;
            }

            Layout magLayout = LayoutManager.sharedInstance().magazineLayoutOfNumber(thisItemPosition);
            float magRatio = magLayout.getMagazineRatio();

            // The compound assignment truncates each product to int: with theoryItemNumber 300 and
            // preceding ratios 1.5 and 1.25, the offset becomes 450 + 375 = 825.
            offset += theoryItemNumber * magRatio;
        }

        return 0;
    }

    /**
     * Moves the head of the column's queue into the slot and clears its placeholder flag; an empty
     * queue leaves the slot unchanged.
     */
    private void addMagazineItemPositionAt(int position, int column) {

        MagazineInfo info = null;
        MAGAZINE_LIST_POSITION listPosition = convertPositionToListPosition(column);

        if (listPosition == MAGAZINE_LIST_POSITION.LEFT) {
            if(left.isEmpty())
                return;
            info = left.get(0);

        } else if (listPosition == MAGAZINE_LIST_POSITION.CENTER) {
            if(center.isEmpty())
                return;
            info = center.get(0);

        } else if (listPosition == MAGAZINE_LIST_POSITION.RIGHT) {
            if(right.isEmpty())
                return;
            info = right.get(0);
        }

        if (info != null) {
            magazineInfoList[position] = info;
            magazineInfoList[position].isFake = false;

            if (listPosition == MAGAZINE_LIST_POSITION.LEFT) {
                left.remove(info);

            } else if (listPosition == MAGAZINE_LIST_POSITION.CENTER) {
                center.remove(info);

            } else if (listPosition == MAGAZINE_LIST_POSITION.RIGHT) {
                right.remove(info);
            }
        }
    }

    /**
     * Removes queue entries whose magazine number equals viewIndex; listPosition is not used.
     */
    private void removeLoadedItem(ArrayList<MagazineInfo> array, int viewIndex, MAGAZINE_LIST_POSITION listPosition) {

        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).itemPosition == viewIndex) {
                array.remove(i);
            }
        }
    }

    /**
     * In two-column mode every column other than 0 maps to RIGHT; otherwise column 1 is CENTER and
     * 2 or higher is RIGHT.
     */
    private MAGAZINE_LIST_POSITION convertPositionToListPosition(int position) {

        MAGAZINE_LIST_POSITION listPosition = MAGAZINE_LIST_POSITION.LEFT;

        if (magazineColumnCount == MAGAZINE_COLUME_2) {
            if (position == 0)
                listPosition = MAGAZINE_LIST_POSITION.LEFT;

            else
                listPosition = MAGAZINE_LIST_POSITION.RIGHT;

        } else {
            if (position == 0)
                listPosition = MAGAZINE_LIST_POSITION.LEFT;

            else if (position == 1)
                listPosition = MAGAZINE_LIST_POSITION.CENTER;

            else
                listPosition = MAGAZINE_LIST_POSITION.RIGHT;
        }

        return listPosition;
    }

    @Override
    public int getCount() {
        // One grid cell per magazine layout, matching the slot array length built by
        // addMagazineInfoItems.
        return LayoutManager.sharedInstance().numberOfMagazineLayouts();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep their holder in the tag, so the child lookups run only when a row is
        // first inflated.
        MagazineList_ViewHolder holder = null;

        if (convertView != null) {
            holder = (MagazineList_ViewHolder)convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.magazine_list_item_edit, parent, false);
            holder = new MagazineList_ViewHolder();
            holder.image = convertView.findViewById(R.id.magazine_list_image);
            holder.premium = convertView.findViewById(R.id.magazine_list_premium);
            holder.check = convertView.findViewById(R.id.magazine_list_check);
            convertView.setTag(holder);
        }

        // Slots hold the 1-based magazine number, used both for the layout lookup and for the
        // selection check.
        int magazineId = magazineInfoList[position].itemPosition;
        Layout magazineLayout = LayoutManager.sharedInstance().magazineLayoutOfNumber(magazineId);

        //Image Set
        Bitmap bitmap = MemCache.memCache.get("MagazineListAdapter_" + position);

        // The cache key is the slot position, not the magazine, so a slot keeps its cached bitmap
        // even if a different magazine is moved into it later.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), magazineInfoList[position].id, options);



                // A freshly inflated view has not been laid out, so its width is normally 0 and
                // the decoded bitmap gets scaled.
                if(bitmap.getWidth()!=convertView.getWidth() ){
                    int width = mColumnW;
                    // Height keeps the aspect ratio: a 200×300 bitmap with mColumnW 150 becomes
                    // 150×225.
                    int height = (int) (mColumnW * ((float) bitmap.getHeight() / (float) bitmap.getWidth()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                }

            MemCache.memCache.put("MagazineListAdapter_" + position, bitmap);
        }

        // The badge shows only for premium layouts when neither in-app product passed to
        // getOwnedInApp is owned.
        holder.image.setImageBitmap(bitmap);

        //Premium Set
        if (magazineLayout.getCategory() == Layout.LayoutCategory.Premium
                && !JBCInAppService.getOwnedInApp("moldiv.iap004.full")
                && !JBCInAppService.getOwnedInApp("moldiv.iap001.frame")) {
            holder.premium.setVisibility(View.VISIBLE);
        } else {
            holder.premium.setVisibility(View.INVISIBLE);
        }

        //Selected Magazine Set
        if (CollageActivity.selectedMagazineItemPosition == magazineId) {
            holder.check.setVisibility(View.VISIBLE);
            holder.image.setAlpha(0.5f);
        } else {
            // Both states set alpha and visibility explicitly, because a recycled view may still
            // carry the dimmed, checked look of a selected slot.
            holder.check.setVisibility(View.INVISIBLE);
            holder.image.setAlpha(1f);
        }


        return convertView;
    }

    /**
     * Child views of one grid cell, cached in the row's tag by getView.
     */
    class MagazineList_ViewHolder {
        ImageView image;     //이미지
        ImageView premium;   //프리미엄 여부
        ImageView check;     //선택 여부

        private MagazineList_ViewHolder() {}
    }
}
