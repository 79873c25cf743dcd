/*
 * Serves the stamp shop from the shared stampItemState list. It sizes the expandable stamp grids
 * and resolves a stamp in a purchased group to an English group name and an image id. It also
 * reports whether any paid stamp is owned and saves every stamp state as a JSON array in
 * preferences. Entries are read by list position, and each carries its own group index and product
 * ID, which pick the StampIndexList arrays. The list must be filled first, for example by
 * BillingSub.addDefaultStampList.
 */
package com.privodex.Moldiv.billing;

import android.content.Context;
import android.widget.ImageView;

import com.privodex.Moldiv.deco.sticker.stamp.StampItemInfo;
import com.privodex.Moldiv.others.Common;
import com.privodex.lib.others.JBDevice;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class DecoShopUtil {

    public static String stamp_group[];
    public static String stamp_price[];
    /**
     * Filled by BillingSub.addDefaultStampList outside the AppFree and SmartPass markets and read
     * by position here; an index past its size throws IndexOutOfBoundsException.
     */
    public static ArrayList<StampItemInfo> stampItemState = new ArrayList<StampItemInfo>();
    public static int SHOP_PAGE_DETAIL = 2;
    public static int SHOP_PAGE_DND = 0;
    public static int SHOP_PAGE_EXPAND = 1;

    /**
     * Stamps per grid row; getListHeight divides a group's thumbnail count by this to get its row
     * count.
     */
    public static final int ColCount = 4;

    /**
     * Maps a group index 0 to 11, in the order of the stamp constants in BillingSub, to the name
     * stored under "GroupName"; any other index returns null.
     */
    private static String getGroupNameInEnglish(int _groupIndex) {
        String groupName_inEng = null;

        if(_groupIndex == 1)
            groupName_inEng = "Heart, Star, Flower";
        else if(_groupIndex == 0)
            groupName_inEng = "Speech Bubble";
        else if(_groupIndex == 6)
            groupName_inEng = "Princess Diary";
        else if(_groupIndex == 7)
            groupName_inEng = "Fashionista";
        else if(_groupIndex == 3)
            groupName_inEng = "Black Pencil";
        else if(_groupIndex == 4)
            groupName_inEng = "White Pencil";
        else if(_groupIndex == 8)
            groupName_inEng = "Lovely girl";
        else if(_groupIndex == 9)
            groupName_inEng = "English Collection";
        else if(_groupIndex == 10)
            groupName_inEng = "Japanese Collection";
        else if(_groupIndex == 11)
            groupName_inEng = "Korean Collection";
        else if(_groupIndex == 2)
            groupName_inEng = "Cotton Candy";
        else if(_groupIndex == 5)
            groupName_inEng = "Masquerade";

        return groupName_inEng;
    }

    public static void setSmallGroupIcon(ImageView _imgView, boolean isApp, int _groupIndex) {
    }

    public static void setBigGroupIcon(ImageView _imgView, boolean isApp, int _groupIndex) {
    }

    /**
     * Returns the pixel height of a group's expanded grid, or 0 when the list is collapsed. A row
     * is 65 dp, or 75 dp with byGroupInfo (81 dp on tablets), scaled by screen density. Example:
     * 10 thumbnails give ceil(10 / 4) = 3 rows; at 75 dp and density 2.0 each row is 150 px,
     * giving 450.
     */
    public static int getListHeight(Context _cxt, boolean _showExpandlist, boolean byGroupInfo,
                                    int _groupNum) {
        int row = 0;

        if (!_showExpandlist) {
            return 0;
        }

        // Without byGroupInfo, _groupNum indexes INAPP_STAMP_ITEM directly and must be 0 to 11.
        String _groupName = BillingSub.INAPP_STAMP_ITEM[_groupNum];

        int price = 65;
        if (byGroupInfo) {
            price = 75;
            if(JBDevice.getScreenType().isTablet())
                price = 81;
            // With byGroupInfo, the product ID comes from the stampItemState entry at that
            // position, so the list's order, not the array order, decides the group.
            _groupName = DecoShopUtil.stampItemState.get(_groupNum).getGroupIapID();
        }

        float height = price * _cxt.getResources().getDisplayMetrics().density;

        if (_groupName.equals(BillingSub.INAPP_STAMP_ITEM[1])) {
            // Adding 0.0 makes the division floating point so ceil counts a partial last row;
            // integer division would turn 10 / 4 into 2.
            row = (int) Math.ceil((StampIndexList.basic_stamp_ThumbIds.length + 0.0)
                    / ColCount);
        } else if (_groupName.equals(BillingSub.INAPP_STAMP_ITEM[0])) {
            row = (int) Math.ceil((StampIndexList.bubble_stamp_ThumbIds.length + 0.0)
                    / ColCount);
        } else if (_groupName.equals(BillingSub.INAPP_STAMP_ITEM[6])) {
            row = (int) Math.ceil((StampIndexList.princess_stamp_ThumbIds.length + 0.0)
                    / ColCount);
        } else if (_groupName.equals(BillingSub.INAPP_STAMP_ITEM[7])) {
            row = (int) Math.ceil((StampIndexList.fashionista_stamp_ThumbIds.length + 0.0)
                    / ColCount);
        } else if (_groupName.equals(BillingSub.INAPP_STAMP_ITEM[3])) {
            row = (int) Math.ceil((StampIndexList.black_stamp_ThumbIds.length + 0.0)
                    / ColCount);
        } else if (_groupName.equals(BillingSub.INAPP_STAMP_ITEM[4])) {
            row = (int) Math.ceil((StampIndexList.white_stamp_ThumbIds.length + 0.0)
                    / ColCount);
        } else if (_groupName.equals(BillingSub.INAPP_STAMP_ITEM[8])) {
            row = (int) Math.ceil((StampIndexList.lovely_stamp_ThumbIds.length + 0.0)
                    / ColCount);
        }else if (_groupName.equals(BillingSub.INAPP_STAMP_ITEM[9])) {
            row = (int) Math.ceil((StampIndexList.english_stamp_ThumbIds.length + 0.0)
                    / ColCount);
        }else if (_groupName.equals(BillingSub.INAPP_STAMP_ITEM[10])) {
            row = (int) Math.ceil((StampIndexList.japan_stamp_ThumbIds.length + 0.0)
                    / ColCount);
        }else if (_groupName.equals(BillingSub.INAPP_STAMP_ITEM[11])) {
            row = (int) Math.ceil((StampIndexList.korea_stamp_ThumbIds.length + 0.0)
                    / ColCount);
        }
        else if (_groupName.equals(BillingSub.INAPP_STAMP_ITEM[2])) {
            row = (int) Math.ceil((StampIndexList.cotton_stamp_ThumbIds.length + 0.0)
                    / ColCount);
        }
        else if (_groupName.equals(BillingSub.INAPP_STAMP_ITEM[5])) {
            row = (int) Math.ceil((StampIndexList.masq_stamp_ThumbIds.length + 0.0)
                    / ColCount);
        }

        // A group ID that matches no branch leaves row at 0, so the height is 0.
        return Math.round(row * height);
    }

    /**
     * The map holds "GroupName" and "FileName" for stamp _fileIndex of the group at list position
     * _groupIndex. Both values stay null when the group is not purchased. The entry's own group
     * index picks the name and image array, not _groupIndex. A _fileIndex past that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static HashMap<String, Object> getStampList(int _groupIndex, int _fileIndex) {
        HashMap<String, Object> choiceStampInfo = new HashMap<String, Object>();

        String sGroup = null;
        Integer sFile = null;

        if (stampItemState.get(_groupIndex).getPurchaseState()) {
            int returnGroupIAP = stampItemState.get(_groupIndex).getGroupIndex();

            sGroup = getGroupNameInEnglish(returnGroupIAP);

            // BASIC
            if (returnGroupIAP == 1) {
                sFile = StampIndexList.basic_stamp[_fileIndex];
            }
            // BUBBLE
            else if (returnGroupIAP == 0) {
                sFile = StampIndexList.bubble_stamp[_fileIndex];
            }
            // Princess
            else if (returnGroupIAP == 6) {
                sFile = StampIndexList.princess_stamp[_fileIndex];
            }
            // Fashionista
            else if (returnGroupIAP == 7) {
                sFile = StampIndexList.fashionista_stamp[_fileIndex];
            }
            // BLACK PENCIL
            else if (returnGroupIAP == 3) {
                sFile = StampIndexList.black_stamp[_fileIndex];
            }
            // WHITE PENCIL
            else if (returnGroupIAP == 4) {
                sFile = StampIndexList.white_stamp[_fileIndex];
            }
            // Lovely
            else if (returnGroupIAP == 8) {
                sFile = StampIndexList.lovely_stamp[_fileIndex];
            }
            // English
            else if (returnGroupIAP == 9) {
                sFile = StampIndexList.english_stamp[_fileIndex];
            }
            // Japanese
            else if (returnGroupIAP == 10) {
                sFile = StampIndexList.japan_stamp[_fileIndex];
            }
            // Korean
            else if (returnGroupIAP == 11) {
                sFile = StampIndexList.korea_stamp[_fileIndex];
            }

            // Cotton
            else if (returnGroupIAP == 2) {
                sFile = StampIndexList.cotton_stamp[_fileIndex];
            }

            // Masquerade
            else if (returnGroupIAP == 5) {
                sFile = StampIndexList.masq_stamp[_fileIndex];
            }
        }

        choiceStampInfo.put("GroupName", sGroup);
        choiceStampInfo.put("FileName", sFile);

        return choiceStampInfo;
    }

    /**
     * Returns true as soon as one entry that is not free is marked purchased; free entries are
     * skipped so they never count, and an empty list returns false.
     */
    public static boolean isStampPurchased ( ) {
        int stampSize = stampItemState.size();

        for(int i = 0 ; i < stampSize ; i ++ ) {
            if ( stampItemState.get(i).isFreeStamp() )
                continue;

            if ( stampItemState.get(i).getPurchaseState() )
                return true;
        }

        return false;
    }

    /**
     * Writes one string per entry, in list order, under "Stamp Group Info";
     * getStampItemInfoToString decides each string's format.
     */
    public static void saveStampInfoValues () {
        ArrayList<String> elements = new ArrayList<String>();
        for(int i = 0; i < stampItemState.size(); i++ ) {
            String iap = stampItemState.get(i).getStampItemInfoToString();
            elements.add(iap);
        }

        setStringArrayPref("Stamp Group Info", elements);
    }

   /**
    * Stores the values as one JSON array string, for example ["a","b"]; an empty list stores null
    * instead of "[]". Relies on Common.editor already being set up.
    */
   public static void setStringArrayPref(String key, ArrayList<String> values) {
        JSONArray a = new JSONArray();

        for (int i = 0; i < values.size(); i++) {
            a.put(values.get(i));
        }

        Common.editor.putString(key, values.isEmpty() ? null : a.toString());
        Common.editor.commit();
   }
}
