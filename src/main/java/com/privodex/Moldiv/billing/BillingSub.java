/*
 * Keeps the in-app purchase product IDs for the stamp packs and the four single items, and
 * translates them between the app's default IDs and the T store and Samsung IDs. Each market stamp
 * table is a parallel array in the same order as INAPP_STAMP_ITEM, so one index links an ID across
 * markets. Every translation and free-stamp check reads the shared MarketValues.curMarketType, so
 * results depend on which market is current at call time. addDefaultStampList writes into the
 * shared DecoShopUtil.stampItemState list.
 */
package com.privodex.Moldiv.billing;

import com.privodex.Moldiv.deco.sticker.stamp.StampItemInfo;
import com.privodex.Moldiv.others.MarketValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Purchaseable category for IAP
 */

public class BillingSub {

    /**
     * Category codes accepted by getIAPItem; only IAP_CATEGORY_STAMP needs an item number, and
     * each other code maps to one fixed product ID.
     */
    public static final int IAP_CATEGORY_STAMP 	 = 1;
    public static final int IAP_CATEGORY_UPGRADE   = 2;
    public static final int IAP_CATEGORY_FILTER	 = 3;
    public static final int IAP_CATEGORY_FRAME	     = 4;
    public static final int IAP_CATEGORY_BACKGROUND = 5;

    // BILLING FOR STAMP PACKAGE LIST
    public static final int STAMP_BUBBLE     = 0;
    /**
     * The stamp constants, 0 through 11, index INAPP_STAMP_ITEM and both market tables; for
     * example STAMP_COTTON (2) selects "moldiv.stamp009.cottoncandy", which the T store table
     * holds as "0910006176".
     */
    public static final int STAMP_HEART         = 1;
    public static final int STAMP_COTTON        = 2;
    public static final int STAMP_BLACK         = 3;
    public static final int STAMP_WHITE         = 4;
    public static final int STAMP_MASQ			= 5;
    public static final int STAMP_PRINCESS      = 6;
    public static final int STAMP_FASION        = 7;
    public static final int STAMP_LOVELY        = 8;
    public static final int STAMP_ENGLISH       = 9;
    public static final int STAMP_JAPANES       = 10;
    public static final int STAMP_KOREAN        = 11;

    /**
     * Default product IDs of the stamp packages, indexed by the STAMP_ constants.
     */
    public static String[] INAPP_STAMP_ITEM = new String[]{
            "FREE1", "FREE2", "moldiv.stamp009.cottoncandy", "moldiv.stamp002.blackpencil", "moldiv.stamp003.whitepencil",
            "moldiv.stamp010.masquerade", "moldiv.stamp008.princessdiary", "moldiv.stamp001.fashionista","moldiv.stamp004.lovelygirl", "moldiv.stamp005.englishcollection",
            "moldiv.stamp006.japanesecollection", "moldiv.stamp007.koreancollection"
    };

    /**
     * Default IDs of the single-item purchases; getIAPItem hands out INAPP_VINTAGE_ITEM for the
     * filter category.
     */
    public final static String INAPP_FRAME_ITEM			= "moldiv.iap001.frame";
    public final static String INAPP_VINTAGE_ITEM			= "moldiv.iap002.effect";
    public final static String INAPP_BG_ITEM				= "moldiv.iap003.background";
    public final static String INAPP_UPGRADE_ITEM			= "moldiv.iap004.full";

    // Samsung product IDs, in the same order as INAPP_STAMP_ITEM
    private final static String Samsung_IAP_STAMP[] = new String[] {
            "FREE1", "FREE2", "000001011305", "000001011304", "000001011317", "000001011312", "000001011315",
            "000001011307", "000001011311", "000001011306", "000001011309","000001011310"
    };
    /**
     * The Samsung and T store stamp tables keep "FREE1" and "FREE2" unchanged at positions 0 and
     * 1, so those two translate to themselves.
     */
    private final static String Samsung_IAP_FRAME			= "000001011314";
    private final static String Samsung_IAP_VINTAGE		= "000001011316";
    private final static String Samsung_IAP_BG			= "000001011313";
    private final static String Samsung_IAP_UPGRADE		= "000001011308";

    // T store product IDs, in the same order as INAPP_STAMP_ITEM
    private final static String Tstore_IAP_STAMP[] = new String[] {
            "FREE1", "FREE2", "0910006176", "0910006177", "0910006178", "0910006179", "0910006180",
            "0910006181", "0910006182", "0910006183", "0910006184", "0910006185"
    };

    private final static String Tstore_IAP_FRAME			= "0910006173";
    private final static String Tstore_IAP_VINTAGE			= "0910006175";
    private final static String Tstore_IAP_BG				= "0910006174";
    private final static String Tstore_IAP_UPGRADE			= "0910003409";

    /**
     * The twelve stamp IDs plus the four single items, sixteen distinct strings, filled once when
     * the class loads.
     */
    private static Set<String> SKUS = new HashSet<String>();

    static{
        for(String stamp_skus : INAPP_STAMP_ITEM)
        {
            SKUS.add(stamp_skus);
        }
        SKUS.add(INAPP_FRAME_ITEM);
        SKUS.add(INAPP_VINTAGE_ITEM);
        SKUS.add(INAPP_BG_ITEM);
        SKUS.add(INAPP_UPGRADE_ITEM);
    }

    /**
     * Returns the shared set itself, so a caller that adds or removes entries changes what every
     * later caller sees.
     */
    public static Set<String> getAll() {
        return SKUS;
    }

    /**
     * Matches case-insensitively, trying the four single items first and then the stamp table by
     * position. Example under T store: "MOLDIV.IAP001.FRAME" matches INAPP_FRAME_ITEM and yields
     * "0910006173". Returns null for any market other than T store and Samsung, or for an unknown
     * ID; a null _pid throws NullPointerException under those two markets.
     */
    public static String changeDefaultPIDToMarketPID(String _pid)
    {
        // MARKET == TSTORE
        if(MarketValues.curMarketType == MarketValues.MarketType.TSTORE)
        {
            if(_pid.equalsIgnoreCase(BillingSub.INAPP_UPGRADE_ITEM))
                return Tstore_IAP_UPGRADE;

            else if(_pid.equalsIgnoreCase(BillingSub.INAPP_FRAME_ITEM))
                return Tstore_IAP_FRAME;

            else if(_pid.equalsIgnoreCase(BillingSub.INAPP_BG_ITEM))
                return Tstore_IAP_BG;

            else if(_pid.equalsIgnoreCase(BillingSub.INAPP_VINTAGE_ITEM))
                return Tstore_IAP_VINTAGE;

            else
                for (int i = 0 ; i < BillingSub.INAPP_STAMP_ITEM.length ; i++)
                {
                    // The index found in the default table picks the same index in the market
                    // table, so both arrays must keep the same order and length.
                    if(_pid.equalsIgnoreCase(BillingSub.INAPP_STAMP_ITEM[i]))
                        return Tstore_IAP_STAMP[i];
                }
        }

        // MARKET == SAMSUNG
        else if(MarketValues.curMarketType == MarketValues.MarketType.SAMSUNG )
        {
            if(_pid.equalsIgnoreCase(BillingSub.INAPP_UPGRADE_ITEM))
                return Samsung_IAP_UPGRADE;

            else if(_pid.equalsIgnoreCase(BillingSub.INAPP_FRAME_ITEM))
                return Samsung_IAP_FRAME;

            else if(_pid.equalsIgnoreCase(BillingSub.INAPP_BG_ITEM))
                return Samsung_IAP_BG;

            else if(_pid.equalsIgnoreCase(BillingSub.INAPP_VINTAGE_ITEM))
                return Samsung_IAP_VINTAGE;

            else
                for (int i = 0 ; i < BillingSub.INAPP_STAMP_ITEM.length ; i++)
                {
                    if(_pid.equalsIgnoreCase(BillingSub.INAPP_STAMP_ITEM[i]))
                        return Samsung_IAP_STAMP[i];
                }
        }

        return null;
    }

    /**
     * Inverse of changeDefaultPIDToMarketPID for the current market. Example under Samsung:
     * "000001011308" yields "moldiv.iap004.full", and "000001011305", found at index 2, yields
     * "moldiv.stamp009.cottoncandy".
     */
    public static String changeMarketPIDToDefaultPID(String _pid)
    {
        // MARKET == TSTORE
        if(MarketValues.curMarketType == MarketValues.MarketType.TSTORE)
        {
            if(_pid.equalsIgnoreCase(Tstore_IAP_UPGRADE))
                return BillingSub.INAPP_UPGRADE_ITEM;

            else if(_pid.equalsIgnoreCase(Tstore_IAP_FRAME))
                return BillingSub.INAPP_FRAME_ITEM;

            else if(_pid.equalsIgnoreCase(Tstore_IAP_BG))
                return BillingSub.INAPP_BG_ITEM;

            else if(_pid.equalsIgnoreCase(Tstore_IAP_VINTAGE))
                return BillingSub.INAPP_VINTAGE_ITEM;


            else
                for (int i = 0 ; i < Tstore_IAP_STAMP.length ; i++)
                {
                    if(_pid.equalsIgnoreCase(Tstore_IAP_STAMP[i]))
                        return BillingSub.INAPP_STAMP_ITEM[i];
                }
        }

        // MARKET == SAMSUNG
        else if(MarketValues.curMarketType == MarketValues.MarketType.SAMSUNG)
        {
            if(_pid.equalsIgnoreCase(Samsung_IAP_UPGRADE))
                return BillingSub.INAPP_UPGRADE_ITEM;

            else if(_pid.equalsIgnoreCase(Samsung_IAP_FRAME))
                return BillingSub.INAPP_FRAME_ITEM;

            else if(_pid.equalsIgnoreCase(Samsung_IAP_BG))
                return BillingSub.INAPP_BG_ITEM;

            else if(_pid.equalsIgnoreCase(Samsung_IAP_VINTAGE))
                return BillingSub.INAPP_VINTAGE_ITEM;

            else
                for (int i = 0 ; i < Samsung_IAP_STAMP.length ; i++)
                {
                    if(_pid.equalsIgnoreCase(Samsung_IAP_STAMP[i]))
                        return BillingSub.INAPP_STAMP_ITEM[i];
                }
        }

        return null;
    }

    /**
     * For stamps, _itemNum is a stamp position, and values outside 0 to 11 throw
     * ArrayIndexOutOfBoundsException; other categories ignore _itemNum, and an unknown category
     * returns null.
     */
    public static String getIAPItem(int _iapCategory, int _itemNum)
    {
        if(_iapCategory == BillingSub.IAP_CATEGORY_STAMP)
            return INAPP_STAMP_ITEM[_itemNum];

        else if(_iapCategory == BillingSub.IAP_CATEGORY_UPGRADE)
            return INAPP_UPGRADE_ITEM;

        else if(_iapCategory == BillingSub.IAP_CATEGORY_FILTER)
            return INAPP_VINTAGE_ITEM;

        else if(_iapCategory == BillingSub.IAP_CATEGORY_FRAME)
            return INAPP_FRAME_ITEM;

        else if(_iapCategory == BillingSub.IAP_CATEGORY_BACKGROUND)
            return INAPP_BG_ITEM;
        else
            return null;
    }

    /**
     * Under AppFree and SmartPass every stamp is free; otherwise only "FREE1" at index 0 is,
     * compared case-sensitively, so "FREE2" counts as not free. The market test runs first, so a
     * null _IAP throws only under other markets.
     */
    public static boolean isFreeStamp(String _IAP)
    {
        if(MarketValues.curMarketType == MarketValues.MarketType.AppFree || MarketValues.curMarketType == MarketValues.MarketType.SmartPass || _IAP.equals(INAPP_STAMP_ITEM[0]))
            return true;
        else
            return false;
    }

    /**
     * Under AppFree and SmartPass it returns a new list with one entry per stamp, all flagged
     * free. Under any other market it appends to DecoShopUtil.stampItemState instead and returns
     * the local list still empty, so callers must read the shared list in that case. Each such
     * call appends twelve more entries.
     */
    public static ArrayList<StampItemInfo> addDefaultStampList()
    {
        ArrayList<StampItemInfo> defaultList = new ArrayList<StampItemInfo>();

        if (MarketValues.curMarketType == MarketValues.MarketType.AppFree || MarketValues.curMarketType == MarketValues.MarketType.SmartPass) {
            for (String iap : INAPP_STAMP_ITEM) {
                defaultList.add(new StampItemInfo(iap, true, true));
            }
        } else {
            for(int i = 0 ; i < INAPP_STAMP_ITEM.length ; i++) {
                // Outside AppFree and SmartPass, isFreeStamp is true only for index 0, so only the
                // first entry gets true as its third argument.
                if(isFreeStamp(INAPP_STAMP_ITEM[i]))
                    DecoShopUtil.stampItemState.add(new StampItemInfo(INAPP_STAMP_ITEM[i], true, true));
                else
                    DecoShopUtil.stampItemState.add(new StampItemInfo(INAPP_STAMP_ITEM[i], true, false));
            }
        }

        return defaultList;
    }
}
