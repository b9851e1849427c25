/*
 * Shows local image paths in a grid, loading each through the given Glide RequestManager and
 * highlighting the selected ones. The selection is a list of paths that the caller may pass in
 * already filled; toggleSelection adds or removes the tapped image's path. getView binds each cell
 * with its path and its index in the selection, and bind draws selected cells with a blue frame
 * and unselected ones on grey. selectedCount starts as the number of paths passed in and drops
 * when one of those leading entries is deselected.
 */
package com.test.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rhymebox.rain.R;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private ArrayList<String> imagePaths;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, which may be null until the first selection, and
     * getSelectedPaths returns this same list.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Pre-selected paths occupy the first selectedCount entries, and new selections are appended
     * after them. For example, 2 passed in plus 1 added gives 3 entries; deselecting index 0
     * lowers the count to 1.
     */
    private int selectedCount = 0;
    private ArrayList<Integer> removedPositions;
    private final RequestManager requestManager;
    private boolean selectable;

    public GalleryAdapter(Context c, List<String> selectedPaths, RequestManager requestManager) {
        imagePaths = new ArrayList<>();
        //use the default inflater
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPaths = selectedPaths;
        if (selectedPaths != null)
            selectedCount = selectedPaths.size();
        this.requestManager = requestManager;
    }

    public String getImagePath(int position) {
        // Returns "" for an out-of-range position instead of throwing.
        if (imagePaths == null
                || imagePaths.size() <= position
                || position < 0)
            return "";
        return imagePaths.get(position);
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * The view's tag must be the GalleryViewHolder set in getView. Deselecting clears the
     * background, while selecting only sets the selected state; colour and padding are applied
     * when bind runs.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void toggleSelection(View view, int position) {
        int index = findSelectedIndex(position);
        if (index > -1) {
            if (index < selectedCount) {
                if (removedPositions == null) {
                    removedPositions = new ArrayList<>();
                }
                selectedCount--;
            }
            selectedPaths.remove(index);
            ((GalleryViewHolder) view.getTag()).imageView.setSelected(false);
            ((GalleryViewHolder) view.getTag()).imageView.setBackground(null);
        } else {
            if (selectedPaths == null) {
                selectedPaths = new ArrayList<>();
            }
            selectedPaths.add(imagePaths.get(position));
            ((GalleryViewHolder) view.getTag()).imageView.setSelected(true);

        }
    }

    //update adapter and gridview
    public void setImagePaths(ArrayList<String> newImagePaths) {
        try {
            // Contents are replaced in place. A null argument makes addAll throw after the clear,
            // and that exception is caught, so the grid ends up empty.
            imagePaths.clear();
            imagePaths.addAll(newImagePaths);
        } catch (Exception e) {
            e.printStackTrace();
        }


        notifyDataSetChanged();

    }

    public int getSelectedCount() {
        // Uses the live list size, not the selectedCount field.
        return selectedPaths == null ? 0 : selectedPaths.size();
    }

    public int findSelectedIndex(int position) {
        if (imagePaths == null) return -1;
        else {
            // The position must be within imagePaths, because get throws otherwise; the result is
            // the first selected entry equal to that path, or -1.
            String path = imagePaths.get(position);
            return selectedPaths != null ? selectedPaths.indexOf(path) : -1;
        }
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return getImagePath(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types are declared, but getItemViewType returns 2 for every position, so getView
        // only uses the case 2 branch.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder holder = null;
        int type = getItemViewType(position);
        // A new view gets a holder stored as its tag; a recycled view reuses the tagged holder.
        if (convertView == null) {
            switch (type) {
                case 2:
                    convertView = inflater.inflate(R.layout.gallery_local_image_item, parent, false);
                    holder = new GalleryViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                default:
                    Log.w(GalleryAdapter.class.getSimpleName(), "Incorrect viewType in getView() method");
                    break;
            }
        } else {
            switch (type) {
                case 2:
                    holder = (GalleryViewHolder) convertView.getTag();

                    break;
            }
        }
        if (holder != null)
            holder.bind(getImagePath(position), findSelectedIndex(position));

        return convertView;
    }

    private class GalleryViewHolder {
        ImageView imageView;
        /**
         * Last path loaded into this cell, so rebinding the same path skips a new Glide request.
         */
        String path;

        GalleryViewHolder(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.gallery_image_item);

        }

        void bind(String path, int idx) {
            if (path == null) return;
            if (!path.equals(this.path)) {
                // The resized result is cached on disk and fades in over 180 ms.
                requestManager.load(path).diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade(180).into(imageView);
            }
            this.path = path;
            // An index of -1 means not selected: grey background and no padding. Otherwise the
            // blue background shows through a 3 dp padding as a frame around the image.
            if (idx == -1) {
                imageView.setBackgroundColor(ResourcesCompat.getColor(AppContext.getContext().getResources(), R.color.grey_tone_light, null));
                imageView.setSelected(false);
                imageView.setPadding(0, 0, 0, 0);
            } else {
                imageView.setSelected(true);
                imageView.setBackgroundColor(ResourcesCompat.getColor(AppContext.getContext().getResources(), R.color.md_blue_100, null));
                int px = DisplayUtils.dpToPx(3);
                imageView.setPadding(px, px, px, px);
            }
        }
    }

}
