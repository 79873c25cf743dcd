/*
 * Adapter for the stamp group list kept in the shared static DecoShopUtil.stampItemState list,
 * showing each group's small icon and name, and letting a drag-sort reorder groups by moving
 * entries in that same list. Because the list is static, the order set by update is seen by every
 * other reader of it.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.billing.DecoShopUtil;
import velderex.photomixer.photoeditor.collagemaker.R;

public class DragListAdapter extends BaseAdapter {
	private Context context;
	private final int TEXT_SIZE_GROUP = 15;

	public DragListAdapter(Context c) {
		context = c;
	}

	public View getConvertView(View convertView, int layoutId) {
		View v = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(layoutId, null);
		}
		return v;
	}
	
	@Override
	public int getCount() {
		// Only entries whose purchase state is true are counted.
		int count = 0;
		for (int i = 0; i < DecoShopUtil.stampItemState.size(); i++) {
			if (DecoShopUtil.stampItemState.get(i).getPurchaseState()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return DecoShopUtil.stampItemState.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup vg) {

		DND_ViewHolder holder;
		
		// Rows are inflated once and then reused; the holder stored as the tag saves repeated
		// findViewById lookups on recycled views.
		if(convertView == null){
			convertView = getConvertView(convertView, R.layout.stamp_dnd_item);
			holder = new DND_ViewHolder();
			holder.child_icon = (ImageView) convertView.findViewById(R.id.child_icon);
			holder.child_name = (TextView) convertView.findViewById(R.id.child_name);
			convertView.setTag(holder);
		}else{
			holder=(DND_ViewHolder) convertView.getTag();
		}
			convertView.setPadding(0, 0, 0, 0);

			DecoShopUtil.setSmallGroupIcon(holder.child_icon, true, position);
			holder.child_name.setText(DecoShopUtil.stampItemState.get(position).getGroupName());
			holder.child_name.setTextColor(Color.parseColor("#737170"));

			holder.child_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_GROUP);
			holder.child_name.setTextScaleX(1.0f);
			holder.child_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			return convertView;	
	}

	/**
	 * Removing first, then inserting, moves one entry: with from 0 and to 2 on [A,B,C,D], remove
	 * gives [B,C,D] and the insert at 2 gives [B,C,A,D]; notifyDataSetChanged then redraws the
	 * rows.
	 */
	public void update(int from, int to) {
		DecoShopUtil.stampItemState.add(to, DecoShopUtil.stampItemState.remove(from));
		notifyDataSetChanged();
	}


	class DND_ViewHolder {
		ImageView child_icon;
		TextView child_name;

		private DND_ViewHolder() {}
	}
}
