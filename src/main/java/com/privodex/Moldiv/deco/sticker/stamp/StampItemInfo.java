/*
 * Holds one stamp group's purchase entry: its in-app ID, whether it is expanded and whether it is
 * bought, plus the price, display name and index found by matching the ID against
 * BillingSub.INAPP_STAMP_ITEM. Items are built either from those three values or from a string
 * made by getStampItemInfoToString. Both constructors end with the ID lookup, so group data always
 * follows the ID passed in. setStampID alone does not redo the lookup.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import com.privodex.Moldiv.billing.BillingSub;
import com.privodex.Moldiv.billing.DecoShopUtil;

public class StampItemInfo {

    /**
     * Written between the ID, the expand flag and the purchase flag by getStampItemInfoToString,
     * and passed to split by setStampInfoFromStringValues.
     */
    private final String SPLIT_MSG = ".JB.";
    private String groupIapID;
    private String groupName;
    private String groupPrice;
    /**
     * Slot of INAPP_STAMP_ITEM that matched groupIapID. It stays 0 when no slot matches, and
     * isFreeStamp counts 0 and 1 as free.
     */
    private int groupIndex;
    private boolean isExpand = true;
    private boolean isPurchase = false;

    public StampItemInfo(String id, boolean isExpand, boolean isPurchase) {
        super();

        setStampID(id);
        setExpandState(isExpand);
        setPurchaseState(isPurchase);

        // A null id throws NullPointerException in the lookup.
        getIAP_ToGroupName(id);

    }

    /**
     * Rebuilds an item from the three-part string that getStampItemInfoToString produces.
     */
    public StampItemInfo(String joinData) {
        super();
        setStampInfoFromStringValues(joinData);
    }

    /**
     * Tests the ID against slots 0 to 11 of INAPP_STAMP_ITEM and copies stamp_price and
     * stamp_group at the same slot. The order of the tests matters only if two slots hold equal
     * IDs, in which case the first one tested wins. An unmatched ID leaves price, name and index
     * unchanged.
     */
    private void getIAP_ToGroupName(String iapID) {

        if(iapID.equals(BillingSub.INAPP_STAMP_ITEM[1])) {
            groupPrice = DecoShopUtil.stamp_price[1];
            groupName = DecoShopUtil.stamp_group[1];
            groupIndex = 1;
        } else if(iapID.equals(BillingSub.INAPP_STAMP_ITEM[0])) {
            groupPrice = DecoShopUtil.stamp_price[0];
            groupName = DecoShopUtil.stamp_group[0];
            groupIndex = 0;
        } else if(iapID.equals(BillingSub.INAPP_STAMP_ITEM[6])) {
            groupPrice = DecoShopUtil.stamp_price[6];
            groupName = DecoShopUtil.stamp_group[6];
            groupIndex = 6;
        } else if(iapID.equals(BillingSub.INAPP_STAMP_ITEM[7])) {
            groupPrice = DecoShopUtil.stamp_price[7];
            groupName = DecoShopUtil.stamp_group[7];
            groupIndex = 7;
        } else if(iapID.equals(BillingSub.INAPP_STAMP_ITEM[3])) {
            groupPrice = DecoShopUtil.stamp_price[3];
            groupName = DecoShopUtil.stamp_group[3];
            groupIndex = 3;
        } else if(iapID.equals(BillingSub.INAPP_STAMP_ITEM[4])) {
            groupPrice = DecoShopUtil.stamp_price[4];
            groupName = DecoShopUtil.stamp_group[4];
            groupIndex = 4;
        } else if(iapID.equals(BillingSub.INAPP_STAMP_ITEM[8])) {
            groupPrice = DecoShopUtil.stamp_price[8];
            groupName = DecoShopUtil.stamp_group[8];
            groupIndex = 8;
        } else if(iapID.equals(BillingSub.INAPP_STAMP_ITEM[9])) {
            groupPrice = DecoShopUtil.stamp_price[9];
            groupName = DecoShopUtil.stamp_group[9];
            groupIndex = 9;
        }  else if(iapID.equals(BillingSub.INAPP_STAMP_ITEM[10])) {
            groupPrice = DecoShopUtil.stamp_price[10];
            groupName = DecoShopUtil.stamp_group[10];
            groupIndex = 10;
        }  else if(iapID.equals(BillingSub.INAPP_STAMP_ITEM[11])) {
            groupPrice = DecoShopUtil.stamp_price[11];
            groupName = DecoShopUtil.stamp_group[11];
            groupIndex = 11;
        }  else if(iapID.equals(BillingSub.INAPP_STAMP_ITEM[2])) {
            groupPrice = DecoShopUtil.stamp_price[2];
            groupName = DecoShopUtil.stamp_group[2];
            groupIndex = 2;
        } else if(iapID.equals(BillingSub.INAPP_STAMP_ITEM[5])) {
            groupPrice = DecoShopUtil.stamp_price[5];
            groupName = DecoShopUtil.stamp_group[5];
            groupIndex = 5;
        }

    }

    /**
     * Case-insensitive. Throws NullPointerException if groupIapID was never set.
     */
    public boolean equalsGroupID(String groupID) {
        if(groupIapID.equalsIgnoreCase(groupID)) {
            return true;
        }
        return false;
    }

    public boolean equalsGroupIndex(int groupIndex) {
        if(this.groupIndex == groupIndex) {
            return true;
        }
        return false;
    }

    /**
     * Throws NullPointerException when the lookup never matched, because groupName is then still
     * null.
     */
    public boolean equalsGroupName(String groupName) {
        if(this.groupName.equalsIgnoreCase(groupName)) {
            return true;
        }
        return false;
    }

    public boolean getExpandState() {
        return isExpand;
    }

    public String getGroupIapID() {
        return groupIapID;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPrice() {
        return groupPrice;
    }

    public boolean getPurchaseState() {
        return isPurchase;
    }

    /**
     * Example: ID "abc", expanded and not bought gives "abc.JB.true.JB.false".
     */
    public String getStampItemInfoToString() {

        String convertString = getGroupIapID().concat(SPLIT_MSG)
                .concat(String.valueOf(getExpandState())).concat(SPLIT_MSG)
                .concat(String.valueOf(getPurchaseState()));

        return convertString;

    }

    public boolean isFreeStamp() {
        if(groupIndex==0 || groupIndex==1) {
            return true;
        }
        return false;
    }

    public void setExpandState(boolean state) {
        isExpand = state;
    }

    public void setPurchaseState(boolean state) {
        isPurchase = state;
    }

    public void setStampID(String id) {
        groupIapID = id;
    }

    public void setStampInfoFromStringValues(String message) {

        // Only pieces 0 to 2 are read. Fewer than three pieces throws
        // ArrayIndexOutOfBoundsException. parseBoolean gives false for any text but "true" in any
        // letter case.
        String[] tempStr = message.split(SPLIT_MSG);

        groupIapID = tempStr[0];
        isExpand = Boolean.parseBoolean(tempStr[1]);
        isPurchase = Boolean.parseBoolean(tempStr[2]);

        // Re-derives price, name and index from the restored ID.
        getIAP_ToGroupName(groupIapID);

    }

}
