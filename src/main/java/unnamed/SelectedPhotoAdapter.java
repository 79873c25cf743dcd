/*
 * Shows photos from a list of file paths and turns taps into a photo selection, in one of two
 * modes chosen by CollageUtils.adSuffix. In "fragi" mode a tap records the row in selectedPosition
 * and decodes the file into one of MaskEditView's photo bitmaps, picked by CollageUtils.psKey.
 * Otherwise, for the "mago" album, a tap adds or removes the photo's uri in the shared
 * CollageUtils.uriList, up to a count set by magazineTemplateIndex. Each tap ends in
 * notifyDataSetChanged, so onBindViewHolder redraws every row's mark from that shared state.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

public final class SelectedPhotoAdapter extends RecyclerView.Adapter {
    /**
     * Paths shown and decoded on tap; outside fragi mode the selection reads
     * CollageUtils.bucketImagePaths at the same index instead of this list.
     */
    List<String> paths;
    /**
     * When null, taps still update uriList or the mask bitmaps below, but selectedPosition is
     * never set, so fragi mode shows no mark.
     */
    SelectionListener listener;
    Context context;
    LayoutInflater inflater;
    View currentView;
    /**
     * -1 matches no row, so in fragi mode nothing is marked until a tap with a listener present.
     */
    int selectedPosition = -1;

    public SelectedPhotoAdapter(Context context, List<String> paths, SelectionListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each new adapter replaces CollageUtils.pathListW with an empty list, discarding whatever
        // an earlier screen stored there.
        CollageUtils.pathListW = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SelectedPhotoViewHolder pressHolder = (SelectedPhotoViewHolder) holder;

        ImageLoader.with(context).load(paths.get(position)).into(pressHolder.photoImage);

        // Outside "fragi" mode the mark follows uriList membership. bucketImagePaths must be indexed
        // in step with paths, or a row shows another photo's state.
        if (!CollageUtils.adSuffix.equals("fragi")) {
            // Mark the photo when its uri is already in the selection
            if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                pressHolder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                pressHolder.selectedMark.setVisibility(View.GONE);

            }
        } else {
            try {
                // Here uriList plays no part: the mark goes to the one row whose index equals
                // selectedPosition, so if paths is reordered the mark stays on the index, not on
                // the photo.
                if (position == selectedPosition) {
                    pressHolder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    pressHolder.selectedMark.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }

        }

        pressHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastSavedPath is updated on every tap before any mode check, even when the tap
                // is then refused with a toast.
                CollageUtils.lastSavedPath = paths.get(position);
                if (listener != null) {
                    // The listener is called before uriList or the mask bitmaps change below, so
                    // it sees the selection as it was before this tap.
                    selectedPosition = position;

                    listener.onItemClick(position);
                }
                // Outside fragi mode only the mago album changes uriList; for any other albumName
                // a tap updates lastSavedPath, calls the listener and then just rebinds.
                if (!CollageUtils.adSuffix.equals("fragi")) {
                    //This is condition to decide method of select image
                    if (CollageUtils.albumName.equals("mago")) {
                        // magazineTemplateIndex picks how many photos may be chosen. Below 12 (negatives
                        // included) allows 1, 12–23 allows 2, 24–35 allows 3, 36–47 allows 4 and
                        // 48–56 allows 5. Then 57–98 allows 1, 99–135 allows 2, 136–150 allows 3
                        // and 151–154 allows 4. For example, with magazineTemplateIndex 30 a third photo is
                        // added, and a tap on a fourth only shows a toast. From 155 up no branch
                        // matches and taps change nothing.
                        if (CollageUtils.magazineTemplateIndex < 12) {
                            // Single-photo tier: when nothing is held the tap adds the photo; once
                            // one is held, tapping it again removes it and tapping another only
                            // shows a toast, so the user must deselect before picking a different
                            // one.
                            if (CollageUtils.uriList.size() > 0) {

                                // contains and remove use Uri equality, which compares the uri
                                // strings, so one file written as two different strings would
                                // count as two photos.
                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    Toast.makeText(context, "Already one Image Selected", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                CollageUtils.uriList.add(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                            }

                        } else if (CollageUtils.magazineTemplateIndex >= 12 && CollageUtils.magazineTemplateIndex < 24) {

                            // Tiers with room for n photos share one pattern: while fewer than n
                            // are held a tap toggles the photo in or out, and at n a tap can only
                            // remove a held photo. With room for two and uriList holding A and B,
                            // tapping C shows the toast, while tapping A leaves only B.
                            if (CollageUtils.uriList.size() < 2) {

                                // The contains check keeps these taps from adding a uri twice, so
                                // the size compared above counts distinct photos.
                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    CollageUtils.uriList.add(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                }

                            } else {

                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    Toast.makeText(context, "Already two Image Selected", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (CollageUtils.magazineTemplateIndex >= 24 && CollageUtils.magazineTemplateIndex < 36) {

                            // Room for three, same rule: below three a tap toggles, and at three
                            // only a held photo can be removed while any other tap shows the
                            // toast.
                            if (CollageUtils.uriList.size() < 3) {

                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    CollageUtils.uriList.add(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                }
                            } else {

                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    Toast.makeText(context, "Already Three Image Selected", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (CollageUtils.magazineTemplateIndex >= 36 && CollageUtils.magazineTemplateIndex < 48) {

                            // Room for four; with four held, a tap on a fifth photo is refused and
                            // leaves uriList unchanged.
                            if (CollageUtils.uriList.size() < 4) {

                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    CollageUtils.uriList.add(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                }
                            } else {

                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    Toast.makeText(context, "Already Four Image Selected", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (CollageUtils.magazineTemplateIndex >= 48 && CollageUtils.magazineTemplateIndex < 57) {

                            // Room for five, the largest cap in this chain.
                            if (CollageUtils.uriList.size() < 5) {

                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    CollageUtils.uriList.add(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                }
                            } else {

                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    Toast.makeText(context, "Already Five Image Selected", Toast.LENGTH_SHORT).show();

                                }
                            }
                        } else if (CollageUtils.magazineTemplateIndex >= 57 && CollageUtils.magazineTemplateIndex < 99) {

                            // A second single-photo tier: add when empty, otherwise toggle off the
                            // held photo or refuse any other.
                            if (CollageUtils.uriList.size() > 0) {

                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    Toast.makeText(context, "Already One Image Selected", Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                CollageUtils.uriList.add(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                            }

                        } else if (CollageUtils.magazineTemplateIndex >= 99 && CollageUtils.magazineTemplateIndex < 136) {

                            // Room for two again, with the same toggle-then-cap rule as the 12 to
                            // 23 tier.
                            if (CollageUtils.uriList.size() < 2) {

                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    CollageUtils.uriList.add(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                }
                            } else {

                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    Toast.makeText(context, "Already Two Image Selected", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (CollageUtils.magazineTemplateIndex >= 136 && CollageUtils.magazineTemplateIndex < 151) {

                            // Room for three, matching the 24 to 35 tier.
                            if (CollageUtils.uriList.size() < 3) {

                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    CollageUtils.uriList.add(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));

                                }
                            } else {

                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));

                                } else {
                                    Toast.makeText(context, "Already Three Image Selected", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (CollageUtils.magazineTemplateIndex >= 151 && CollageUtils.magazineTemplateIndex < 155) {

                            // Room for four, matching the 36 to 47 tier.
                            if (CollageUtils.uriList.size() < 4) {
                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    CollageUtils.uriList.add(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                }
                            } else {
                                if (CollageUtils.uriList.contains(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()))) {
                                    CollageUtils.uriList.remove(Uri.parse(CollageUtils.bucketImagePaths.get(position).toString()));
                                } else {
                                    Toast.makeText(context, "Already Four Image Selected", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else {// This condition for select image from mask edit

                    // psKey picks which of MaskEditView's five bitmap slots receives the tapped
                    // photo; any key not listed writes to photoBitmap1, the same slot as the first
                    // key.
                    if (CollageUtils.psKey.equals("ivMaskImage")) {
                        // decodeFile reads the whole file at full size with no sampling options
                        // and returns null when it cannot decode it, in which case null lands in
                        // the slot.
                        MaskEditView.photoBitmap1 = BitmapFactory.decodeFile(paths.get(position));
                    } else if (CollageUtils.psKey.equals("ivMaskImage1")) {
                        MaskEditView.photoBitmap2 = BitmapFactory.decodeFile(paths.get(position));
                    } else if (CollageUtils.psKey.equals("ivMaskImage2")) {
                        MaskEditView.photoBitmap3 = BitmapFactory.decodeFile(paths.get(position));
                    } else if (CollageUtils.psKey.equals("ivMaskImage3")) {
                        MaskEditView.photoBitmap4 = BitmapFactory.decodeFile(paths.get(position));
                    } else if (CollageUtils.psKey.equals("ivMaskImage4")) {
                        MaskEditView.photoBitmap5 = BitmapFactory.decodeFile(paths.get(position));
                    } else {
                        MaskEditView.photoBitmap1 = BitmapFactory.decodeFile(paths.get(position));
                    }
                }
                // Rebinds every row so the marks follow the new uriList or selectedPosition;
                // refreshing only the tapped row would leave a previously marked row showing its
                // old state.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Rows come from photo_item_custome, whose img_click view is the selection mark set during
        // binding.
        currentView = inflater.inflate(R.layout.photo_item_custome, viewGroup, false);
        return new SelectedPhotoViewHolder(currentView);
    }

    /**
     * Receives the tapped position before this adapter updates uriList or the mask bitmaps.
     */
    public interface SelectionListener {
        void onItemClick(int position);
    }

    public final class SelectedPhotoViewHolder extends RecyclerView.ViewHolder {
        /**
         * selectedMark is set to shown or hidden on each bind, so a recycled row does not keep the
         * mark of the photo it showed before.
         */
        ImageView photoImage, selectedMark;
        CardView cardView;

        public SelectedPhotoViewHolder(View itemView) {
            super(itemView);
            this.photoImage = (ImageView) itemView.findViewById(R.id.img_custome);
            this.selectedMark = (ImageView) itemView.findViewById(R.id.img_click);
            this.cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
