/*
 * Supplies image Uris to an AdapterView. Each row is inflated once and its views are cached in a
 * ViewHolder. Selection state comes from GalleryActivity's static mSelectedImages, and thumbnails
 * load through ImageLoader.
 */
package com.privodex.Moldiv.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import unnamed.ImageLoader;

import velderex.photomixer.photoeditor.collagemaker.R;

public class ImageGalleryAdapter extends ArrayAdapter<Uri> {

    Context context;


    public ImageGalleryAdapter(Context context, List<Uri> objects) {
        // Resource 0 is passed because getView inflates gallery_folder_item itself.
        super(context, 0, objects);

        this.context = context;
    }

    public boolean containsImage(Uri uri)
    {
        return GalleryActivity.mSelectedImages.contains( uri );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if ( convertView == null )
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_folder_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        Uri imageUri = getItem(position);

        boolean isChecked = containsImage( imageUri );
        // Set on every bind, since a recycled row still carries the activated state of its
        // previous Uri.
        convertView.setActivated( isChecked );


        // Skips the reload when the recycled row already shows this Uri; a fresh holder has a null
        // uri, so it always loads.
        if ( holder.uri == null || !holder.uri.equals( imageUri ) )
        {
            ImageLoader.with( context )
                    .load( imageUri.toString() )
                    .thumbnail(0.1f)
                    .into( holder.thumbnail );

            holder.uri = imageUri;
        }

        return convertView;

    }


    class ViewHolder
    {
        TextView folder_name;
        TextView folder_count;
        ImageView thumbnail;

        /**
         * The Uri last loaded into thumbnail, compared in getView to avoid repeated loads.
         */
        Uri uri;

        public ViewHolder(View convertView)
        {
            folder_name = (TextView) convertView.findViewById(R.id.folder_name);
            folder_count = (TextView) convertView.findViewById(R.id.folder_count);
            thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
        }
    }


    public class MyViewHolder{

    }

}
