package com.privodex.Util.inspiration.post;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the post list, one InfoView per post, in the order the posts were added.
 */
public class ListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Info> posts = new ArrayList<Info>();

	public ListAdapter(Context context) {
		this.context = context;
	}

	public void addPosts(List<Info> newPosts) {
		posts.addAll(newPosts);
		notifyDataSetChanged();
	}

	public void clear() {
		posts.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoView infoView;
		if (convertView instanceof InfoView) {
			infoView = (InfoView) convertView;
		} else {
			infoView = new InfoView(context);
			// Row height is the post box height set by ListLayout.
			infoView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, InfoView.innerLayoutHeight));
		}
		infoView.setPost(posts.get(position));
		return infoView;
	}
}
