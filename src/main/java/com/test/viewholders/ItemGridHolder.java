/*
 * Lays out a JSON array of item objects as a grid of GridItemViews, four per row, inside the
 * holder's root LinearLayout. bindItems clears the container, works out one cell height from the
 * screen width, and then fills horizontal rows of weighted cells. It starts a new row after every
 * fourth item that is shown.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rhymebox.rain.R;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.MainThread;
import com.test.Views.GridItemView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemGridHolder extends RecyclerView.ViewHolder {
    private LinearLayout container;

    public ItemGridHolder(View itemView) {
        super(itemView);
        // The root view itself must be a LinearLayout, because rows are added straight into it.
        container = (LinearLayout) itemView;
    }

    public void bindItems(JSONArray items){
        int padding= DisplayUtils.dpToPx(8);
        // Five paddings cover the container's left edge plus each of the four cells' right
        // padding. Example: a 1080 px screen with an 8 dp padding of 24 px gives (1080 - 120) / 4
        // = 240 px per cell height.
        int height = (MainThread.displayMetrics.widthPixels-padding*5)/4;

        // The right padding is 0 because each cell adds its own right padding, including the last
        // cell in a row.
        container.setPadding(padding,padding,0,padding);
        container.setBackgroundResource(R.color.white);
        // Removes the rows from any earlier bind so that a recycled holder does not stack grids.
        container.removeAllViews();

        if(items!=null){
            int count = 0;
            // The first row is added before the loop, so a non-null empty array still leaves one
            // empty row.
            LinearLayout layout = new LinearLayout(AppContext.getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setWeightSum(4f);
            if(layout.getLayoutParams()!=null){
                ((LinearLayout.LayoutParams)layout.getLayoutParams()).gravity= Gravity.CENTER_HORIZONTAL;
            }
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            container.addView(layout);
            for (int i=0;i<items.length();i++){
                JSONObject itemDetails = items.optJSONObject(i);

                // Null entries are skipped without being counted, so they take no cell.
                if(itemDetails!=null){
                    GridItemView gridItemView = new GridItemView(AppContext.getContext());
                    gridItemView.bind(itemDetails);

                    layout.addView(gridItemView);

                    // addView has already attached LinearLayout params. Zero width with weight 1
                    // against the row's weightSum of 4 makes each cell a quarter of the row.
                    if(gridItemView.getLayoutParams()!=null){
                        ((LinearLayout.LayoutParams)gridItemView.getLayoutParams()).height=height;
                        ((LinearLayout.LayoutParams)gridItemView.getLayoutParams()).width=0;
                        ((LinearLayout.LayoutParams)gridItemView.getLayoutParams()).weight=1f;
                    }

                    gridItemView.setPadding(0,0,padding,0);
                    count++;

                    // four items per row; open a new row only if more items follow
                    if(count==4 && i<items.length()-1){
                        // Example: with 9 items the rows hold 4, 4 and 1. With exactly 8, no third
                        // row is made because the 8th item is at the last index.
                        count=0;
                        layout = new LinearLayout(AppContext.getContext());
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The top margin puts one padding of space between rows. Because weightSum
                        // is 4, cells in a short last row keep quarter width and do not stretch.
                        llp.setMargins(0,padding,0,0);
                        layout.setLayoutParams(llp);
                        layout.setWeightSum(4f);
                        if(layout.getLayoutParams()!=null){
                            ((LinearLayout.LayoutParams)layout.getLayoutParams()).gravity= Gravity.CENTER_HORIZONTAL;
                        }
                        layout.setGravity(Gravity.CENTER_HORIZONTAL);
                        container.addView(layout);
                    }
                }
            }
        }
    }
}
