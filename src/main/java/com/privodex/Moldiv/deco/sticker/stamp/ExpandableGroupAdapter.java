/*
 * Backs an expandable list of stamp groups taken from DecoShopUtil.stampItemState, where each
 * group has a header row and a purchased group expands into one GridView of its stamps.
 * setDefaultGroupView must run before the list asks for children: it builds one grid per group
 * plus a trailing null slot, and keeps grid_child and isLayoutSet aligned by group position.
 * Unless the package name differs from the hard-coded free package string, one extra last group is
 * drawn as an upgrade banner. A tap on a header's edit button either fades the flipper back to its
 * first child (purchased) or hands the group index to EditButtonDelegate, while a tap on a grid
 * cell goes to ChildClickListener.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privodex.Moldiv.billing.DecoShopUtil;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.others.Util;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

public class ExpandableGroupAdapter extends BaseExpandableListAdapter{

    /**
     * Receives the group's list position and the tapped cell position; the grid click handler
     * calls it without a null check, so it must be set through setChildClickListener before any
     * purchased grid can be tapped.
     */
    public interface ChildClickListener {
        public void child_listener(int groupPosition, int childPosition);
    }
    /**
     * Receives the group index from StampItemInfo.getGroupIndex, not the list position, when an
     * unpurchased group's edit button is tapped.
     */
    public interface EditButtonDelegate {
        public void onEditButton(int groupPosition);
    }

    public EditButtonDelegate edit_listener;
	private Context ctx;
    /**
     * Holds one GridView per stampItemState entry in the same order, followed by a null slot for
     * the upgrade row.
     */
    private ArrayList<GridView> grid_child = new ArrayList<GridView>();
    /**
     * Runs parallel to grid_child: true once that grid's height has been fixed, so getChildView
     * sizes each grid only once; the upgrade slot starts as true.
     */
    private ArrayList<Boolean> isLayoutSet = new ArrayList<Boolean>();
    private final int TEXT_SIZE_GROUP = 15;
    /**
     * Not final because refitText may shrink it once to make the upgrade title fit.
     */
    private int TEXT_SIZE_UPGRADE = 23;
    /**
     * Stays 0 until setStampShopWidth is called, and while it is 0 refitText does nothing.
     */
    private int availableWidth = 0;

    private ViewFlipper flipper;
    private Animation blinking;

    /**
     * When false, getGroupCount adds one group past the end of stampItemState for the upgrade
     * banner.
     */
    private boolean isNotFreeVersion = false;
    /**
     * Makes refitText adjust the upgrade text size at most once.
     */
    private boolean isSetUpgradeText = false;
	
	public ExpandableGroupAdapter(Context ctx, ViewFlipper flipper) {
		super();
		this.ctx = ctx;
        this.flipper = flipper;

        // Loaded once and shared by every row's "tap here" label.
        blinking = AnimationUtils.loadAnimation(ctx, R.anim.blinking);

        String currentPackageName = ctx.getPackageName();

        if(currentPackageName.equals("com.privodex.BeautyBoothFree") == false){
            isNotFreeVersion = true;
        }
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return childPosition;
	}
    private ChildClickListener mChildListener;
	
	/**
	 * Each group's only child is its GridView itself; convertView is ignored, so the same grid
	 * instance is returned on every call.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
	        View convertView, ViewGroup parent) {
		
            // Returns null until setDefaultGroupView has filled the list.
            if(grid_child == null || grid_child.isEmpty())
                return null;

            GridView grid = grid_child.get(groupPosition);

        // Only purchased grids have an adapter and four columns, so only they are sized; the
        // upgrade group never reaches this point because getChildrenCount returns 0 for it.
        if(DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState() == true){

            if(isLayoutSet.get(groupPosition) == false){
                if(grid.getAdapter() != null){

                int margin1 = 20;
                float imgSize = (float) Util.changeDipToPixels(ctx, 60);

                int childrenCount = ((ExpandableChildAdapter)grid.getAdapter()).childCount;
                // Row count assumes the 4 columns set in setDefaultGroupView, and a partial last
                // row counts as a full row. For example, 10 items give 3 rows; at 60dp = 120px,
                // the height is (20 + 120) * 3 = 420px. The 20 matches setVerticalSpacing(20).
                int raw_count = (childrenCount + 3) /4;
                int param_height = (int)((margin1 + imgSize) * raw_count);

                // The grid's existing LayoutParams object is changed in place, and no
                // setLayoutParams call follows.
                ViewGroup.LayoutParams params = grid.getLayoutParams();
                params.height = param_height;

                // A zero height (no items) returns without marking the grid as set, so sizing is
                // tried again on the next call.
                if(param_height == 0)
                    return grid;

                    isLayoutSet.set(groupPosition, true);
                }
            }
        }

		return grid;
	}

	/**
	 * Gives one child, the grid, to each real group and none to the upgrade row, which lies past
	 * the end of stampItemState.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if(groupPosition >= DecoShopUtil.stampItemState.size()){
            return 0;
        }
        else
		    return 1;
	}

	  /**
	   * Inflates the resource only when no view is passed in; the null parent means the new view
	   * is not attached to anything.
	   */
	  public View getConvertView(View view, int resourceId){
		  if (view == null)
	        {
	            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(resourceId, null);
	        }
	        return view;
		  
	  }

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	/**
	 * In the free package one extra group follows the stamp groups; for example, 8 stamp groups
	 * give 9 list groups.
	 */
	@Override
	public int getGroupCount() {
        if(isNotFreeVersion)
		   return DecoShopUtil.stampItemState.size();
        else
           return DecoShopUtil.stampItemState.size() + 1;
	}


	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	/**
	 * Rows are recycled between the upgrade layout and the stamp layout, so the stamp branch
	 * resets text color, size, scale, gravity and background that the upgrade branch changes.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
	        ViewGroup parent) {

        ViewHolder holder;

		if (convertView == null) {
            convertView = getConvertView(convertView, R.layout.stamp_group_item);
            holder = new ViewHolder();
            holder.child_icon = (ImageView) convertView.findViewById(R.id.child_icon);
            holder.child_name = (TextView) convertView.findViewById(R.id.child_name);
            holder.child_indicator = (ImageView) convertView.findViewById(R.id.child_indicator);
            holder.child_edit = (ImageView) convertView.findViewById(R.id.child_edit);
            holder.child_hot_icon = (ImageView) convertView.findViewById(R.id.child_hot_icon);
            holder.child_layout = (LinearLayout) convertView.findViewById(R.id.child_layout);
            holder.shop_tap_here = (TextView) convertView.findViewById(R.id.shop_tap_here);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clears any blink left by an earlier use of this recycled row; setSubEditIcon starts it
        // again where needed.
        clearBlinkingAnimation(holder);

        // Upgrade to full version layout
        if(groupPosition >= DecoShopUtil.stampItemState.size()){

            holder.child_icon.setImageBitmap(null);
            holder.child_hot_icon.setVisibility(View.GONE);
            holder.child_edit.setVisibility(View.GONE);
            holder.child_indicator.setVisibility(View.GONE);
            holder.child_name.setVisibility(View.VISIBLE);

            holder.child_name.setTextColor(Color.WHITE);
            holder.child_name.setText(ctx.getString(R.string.and_jbstamp_full_upgrade_title).toUpperCase());
            holder.child_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_UPGRADE);
            holder.child_name.setGravity(Gravity.CENTER);
            // Runs after the text and size are set, so measureText measures the upgrade string at
            // TEXT_SIZE_UPGRADE.
            refitText(holder.child_name, availableWidth);
            holder.child_name.setTextScaleX(1.05f);

        }
        else {

            holder.child_name.setVisibility(View.VISIBLE);
            holder.child_name.setTextColor(Color.parseColor("#737170"));
            holder.child_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_GROUP);
            holder.child_name.setTextScaleX(1.0f);
            holder.child_name.setBackgroundResource(0);
            holder.child_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            holder.child_layout.setBackgroundResource(R.drawable.stamp_my_bar_switch);
            convertView.setPadding(0,0,0,0);

            DecoShopUtil.setSmallGroupIcon(holder.child_icon, true, groupPosition);

            // Purchased groups show the edit icon and the expand indicator; unpurchased ones show
            // a shop icon and no indicator.
            if(DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState()){

                holder.child_hot_icon.setVisibility(View.GONE);

                holder.child_edit.setVisibility(View.VISIBLE);
                holder.child_edit.setBackgroundColor(0);

                setSubEditIcon(groupPosition, holder, true);
                holder.child_indicator.setVisibility(View.VISIBLE);
            }
            else {
                int groupIndex = DecoShopUtil.stampItemState.get(groupPosition).getGroupIndex();

                // The hot marker depends on these getGroupIndex values, not on the list position.
                if (groupIndex == 5 || groupIndex == 3 || groupIndex == 4) {
                    holder.child_hot_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.child_hot_icon.setVisibility(View.GONE);
                }

                holder.child_edit.setVisibility(View.VISIBLE);
                holder.child_edit.setOnClickListener(null);

                setSubEditIcon(groupPosition,holder , false);
                holder.child_indicator.setVisibility(View.GONE);
            }

            // Purchase state is read again at tap time, so a purchase finished after binding takes
            // the purchased path.
            holder.child_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editButtonAction(DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState(), groupPosition);
                }
            });

            holder.child_name.setText(DecoShopUtil.stampItemState.get(groupPosition).getGroupName());
        }
        return convertView;
	}
	
	// Edit Button Action
	private void editButtonAction(boolean purchase_check, int groupPos){
		if(purchase_check) {
            // After this, grid_child is empty, so getChildView returns null until
            // setDefaultGroupView runs again.
            clearValues();
            flipper.setOutAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_out));
            flipper.setInAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_in));
            flipper.setDisplayedChild(0);
        }
		else {
            // Edit Button click event
            edit_listener.onEditButton(DecoShopUtil.stampItemState.get(groupPos).getGroupIndex());
        }
	}

    /**
     * Shrinks the upgrade title so it fits 75% of the given width. Example: width 400 gives a
     * limit of 300; text measuring 360 at 23sp becomes (int)(23 × 300 / 360) = 19sp. The int cast
     * rounds down.
     */
    private void refitText(TextView textView, float textWidth) {

        if(isSetUpgradeText == false && textWidth > 0)
        {
            float percent_width = 0.75f;
            float parentWidth = textWidth * percent_width;
            float textWidth_new = textView.getPaint().measureText(textView.getText().toString());

            if (textWidth_new > parentWidth)
            {
                TEXT_SIZE_UPGRADE = (int)(TEXT_SIZE_UPGRADE * (parentWidth / textWidth_new));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_UPGRADE);
            }
            isSetUpgradeText = true;
        }
    }

	/**
	 * Group ids are positions and child ids are child positions, as returned by getGroupId and
	 * getChildId.
	 */
	public boolean hasStableIds() {
		
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}
	
	public void setChildClickListener(ChildClickListener l) {
        mChildListener = l;
    }

    /**
     * Purchased groups get the edit icon. For unpurchased groups, an IAP id starting with "FREE"
     * gets the free icon, and a blinking "tap here" label while StampLayout.isFreeStampTapHereOn
     * is set; any other id gets the buy icon.
     */
    private void setSubEditIcon(int position, ViewHolder holder, final boolean purchaseState){

        if(purchaseState){
            holder.child_edit.setImageResource(R.drawable.stamp_myshop_edit_switch);
        }
        else {
            // startsWith is called directly on this value, so the group IAP id must not be null.
            String groupId = DecoShopUtil.stampItemState.get(position).getGroupIapID();

            if(groupId.startsWith("FREE")) {
                holder.child_edit.setImageResource(R.drawable.stamp_shop_free_switch);

                if(StampLayout.isFreeStampTapHereOn)
                {

                    holder.shop_tap_here.setVisibility(View.VISIBLE);
                    holder.shop_tap_here.startAnimation(blinking);

                }
                else {
                    clearBlinkingAnimation(holder);
                }
            }
            else {

                holder.child_edit.setImageResource(R.drawable.stamp_shop_buy_switch);
            }
        }

    }

    private void clearBlinkingAnimation(ViewHolder holder)
    {
        holder.shop_tap_here.clearAnimation();
        holder.shop_tap_here.setVisibility(View.GONE);
    }

    /**
     * Rebuilds every grid from the current stampItemState and must be called again after that list
     * changes. Unpurchased groups still get a bare GridView with no adapter, so list positions
     * stay aligned.
     */
    public void setDefaultGroupView(){

		clearValues();

        for(int i=0; i<DecoShopUtil.stampItemState.size(); i++){

			GridView grid = new GridView(ctx);
            // Captured per grid so that the click handler reports this group's list position.
            final int position = i;

            StampItemInfo stampItemInfo = DecoShopUtil.stampItemState.get(i);
            boolean purchaseState = stampItemInfo.getPurchaseState();


            if(purchaseState){
                // getChildView later replaces the height of these params with a value computed
                // from the row count.
                grid.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.MATCH_PARENT));
                grid.setAdapter(new ExpandableChildAdapter(ctx, false, stampItemInfo.getGroupIndex()));
                grid.setNumColumns(4);
                grid.setSelector(android.R.color.transparent);

                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parentView, View view, int childPosition, long index) {

                        mChildListener.child_listener(position, childPosition);

                    }
                });
                grid.setVerticalSpacing(20);
            }

            grid.setVerticalScrollBarEnabled(false);

            grid_child.add(grid);
            isLayoutSet.add(false);
        }

        // The null slot paired with true gives the upgrade row an index that is never sized.
        grid_child.add(null);
        isLayoutSet.add(true);


        // Makes the list bind its rows again against the rebuilt grids.
        notifyDataSetChanged();

    }

    /**
     * Detaches each grid's adapter, skipping the null upgrade slot, before emptying both lists.
     */
    public void clearValues(){

        for(int i=0; i< grid_child.size(); i++){
            if(grid_child.get(i) != null)
                grid_child.get(i).setAdapter(null);
        }

        // Both lists always grow together, so when grid_child is empty isLayoutSet is empty as
        // well.
        if (!grid_child.isEmpty()) {
            grid_child.clear();
            isLayoutSet.clear();
        }
    }

    /**
     * Until this receives a positive width, refitText leaves the upgrade title at its default
     * size.
     */
    public void setStampShopWidth(int shopWidth)
    {
        availableWidth = shopWidth;
    }

    public void setEditButtonDelegate(EditButtonDelegate delegate){

        edit_listener = delegate;

    }

    /**
     * Caches the stamp_group_item child views in the row's tag, so findViewById runs once per
     * inflated row.
     */
    class ViewHolder {

        ImageView child_icon;
        TextView child_name;
        ImageView child_indicator;
        ImageView child_edit;
        ImageView child_hot_icon;
        LinearLayout child_layout;
        TextView shop_tap_here;
    }

}
