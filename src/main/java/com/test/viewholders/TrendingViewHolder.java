/*
 * Fills a fixed three-tile trending block from a JSON array of items, each with a title, an
 * optional hex colour, a video flag, an image URL and a deep-link URL. Item 0 fills the first tile
 * and item 1 the second. Every later index writes the third tile, so with more than three items
 * the last non-null one is what remains. Each tile is first reset (bitmap cleared, video button
 * hidden, tile made visible), then gets its colour overlay, title, video icon, click target and
 * image. A tap logs a category event with the title and hands the URL to DeepLinkRouter.
 */
package com.test.viewholders;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.ImageUtils;
import com.test.Views.IconUnitView;
import com.test.Views.SquareFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrendingViewHolder extends RecyclerView.ViewHolder {

    /**
     * The item view is kept so bind can look up the tile views by id on each call instead of
     * holding them in fields.
     */
    private View rootView;

    public TrendingViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    /**
     * Tile views are looked up again for every item. Null entries are skipped, and an empty array
     * changes no tile but still requests layout.
     */
    public void bind(JSONArray trendingItems) {
        int trendingLength = trendingItems.length();
        for (int i = 0; i < trendingLength; i++) {

            JSONObject dataObj = trendingItems.optJSONObject(i);
            if (dataObj != null) {
                // The title falls back to "", so a missing title reads as empty text and
                // contains("#") below can still be called on it.
                final String title = dataObj.optString("t", "");
                // The colour is stored without its leading '#', which each parseColor call below
                // prepends; for example, "FF5722" becomes "#FF5722". A value that parseColor
                // cannot read throws IllegalArgumentException.
                String hexColor = dataObj.optString("c", null);
                boolean isVideo = dataObj.optBoolean("isv", false);

                // A missing image is null, so the tile falls back to its colour below.
                String trendingImage = dataObj.optString("img", null);
                final String url = dataObj.optString("url", null);
                if (i == 0) {
                    SquareFrameLayout trendingFrameLayout = (SquareFrameLayout) rootView.findViewById(R.id.trending_block1);
                    ImageView imageView = (ImageView) rootView.findViewById(R.id.trending_image_1);
                    TextView trendingTextView = (TextView) rootView.findViewById(R.id.trending_text_1);
                    IconUnitView videoButton = (IconUnitView) rootView.findViewById(R.id.video_button_1);
                    videoButton.setVisibility(View.GONE);

                    // Clearing the bitmap first means a recycled tile shows no earlier picture
                    // while a new one loads, or when the item has no image.
                    imageView.setImageBitmap(null);
                    View overlayView = rootView.findViewById(R.id.overlay_1);
                    trendingFrameLayout.setVisibility(View.VISIBLE);
                    // A tile without a url has its listener cleared, so a recycled tile keeps no old
                    // click target.
                    if (url != null) {
                        trendingFrameLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsTracker.trackEvent("category", title, "");
                                DeepLinkRouter.handleDeepLink(url, null);
                            }
                        });
                    } else {
                        trendingFrameLayout.setOnClickListener(null);
                    }
                    // A title containing '#', with a colour present, gets a solid overlay at 0.8
                    // alpha and no video icon. Any other item gets a 0.5 alpha overlay, with the
                    // video icon shown when "isv" is true. The title is shown in both branches.
                    if (title.contains("#") && hexColor != null) {
                        int overlayColor = Color.parseColor("#" + hexColor);
                        overlayView.setBackgroundColor(overlayColor);
                        overlayView.setAlpha(0.8f);
                        if (title != null) {
                            trendingTextView.setVisibility(View.VISIBLE);
                            trendingTextView.setText(title);
                        }
                    } else {
                        overlayView.setAlpha(0.5f);
                        trendingTextView.setVisibility(View.GONE);
                        if (isVideo) {
                            videoButton.setVisibility(View.VISIBLE);
                        } else videoButton.setVisibility(View.GONE);
                        if (title != null) {
                            trendingTextView.setVisibility(View.VISIBLE);
                            trendingTextView.setText(title);
                        }
                    }
                    // With no image URL, the colour, if given, becomes the tile's backdrop at 0.8
                    // alpha, replacing the 0.5 set above.
                    if (trendingImage != null) {
                        ImageUtils.loadUrlInto(trendingImage, imageView);
                    } else if (hexColor != null) {
                        int overlayColor = Color.parseColor("#" + hexColor);
                        overlayView.setBackgroundColor(overlayColor);
                        overlayView.setAlpha(0.8f);
                    }
                } else if (i == 1) {
                    SquareFrameLayout trendingFrameLayout = (SquareFrameLayout) rootView.findViewById(R.id.trending_block2);
                    ImageView imageView = (ImageView) rootView.findViewById(R.id.trending_image_2);
                    TextView trendingTextView = (TextView) rootView.findViewById(R.id.trending_text_2);
                    IconUnitView videoButton = (IconUnitView) rootView.findViewById(R.id.video_button_3);
                    videoButton.setVisibility(View.GONE);
                    imageView.setImageBitmap(null);
                    View overlayView = rootView.findViewById(R.id.overlay_2);
                    trendingFrameLayout.setVisibility(View.VISIBLE);
                    if (title.contains("#") && hexColor != null) {
                        int overlayColor = Color.parseColor("#" + hexColor);
                        overlayView.setBackgroundColor(overlayColor);
                        overlayView.setAlpha(0.8f);
                        if (title != null) {
                            trendingTextView.setVisibility(View.VISIBLE);
                            trendingTextView.setText(title);
                        }
                    } else {
                        overlayView.setAlpha(0.5f);
                        trendingTextView.setVisibility(View.GONE);
                        if (isVideo) {
                            videoButton.setVisibility(View.VISIBLE);
                        } else videoButton.setVisibility(View.GONE);
                        if (title != null) {
                            trendingTextView.setVisibility(View.VISIBLE);
                            trendingTextView.setText(title);
                        }
                    }

                    if (url != null) {
                        trendingFrameLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsTracker.trackEvent("category", title, "");
                                DeepLinkRouter.handleDeepLink(url, null);
                            }
                        });
                    } else {
                        trendingFrameLayout.setOnClickListener(null);
                    }
                    if (trendingImage != null) {
                        ImageUtils.loadUrlInto(trendingImage, imageView);
                    } else if (hexColor != null) {
                        int overlayColor = Color.parseColor("#" + hexColor);
                        overlayView.setBackgroundColor(overlayColor);
                        overlayView.setAlpha(0.8f);
                    }
                } else {
                    final SquareFrameLayout trendingFrameLayout = (SquareFrameLayout) rootView.findViewById(R.id.trending_block3);
                    ImageView imageView = (ImageView) rootView.findViewById(R.id.trending_image_3);
                    TextView trendingTextView = (TextView) rootView.findViewById(R.id.trending_text_3);
                    IconUnitView videoButton = (IconUnitView) rootView.findViewById(R.id.video_button_2);

                    imageView.setImageBitmap(null);
                    View overlayView = rootView.findViewById(R.id.overlay_3);
                    trendingFrameLayout.setVisibility(View.VISIBLE);
                    videoButton.setVisibility(View.GONE);
                    if (title.contains("#") && hexColor != null) {
                        int overlayColor = Color.parseColor("#" + hexColor);
                        overlayView.setBackgroundColor(overlayColor);
                        overlayView.setAlpha(0.8f);
                        if (title != null) {
                            trendingTextView.setVisibility(View.VISIBLE);
                            trendingTextView.setText(title);
                        }
                    } else {
                        overlayView.setAlpha(0.5f);
                        trendingTextView.setVisibility(View.GONE);
                        if (isVideo) {
                            videoButton.setVisibility(View.VISIBLE);
                        } else videoButton.setVisibility(View.GONE);
                        if (title != null) {
                            trendingTextView.setVisibility(View.VISIBLE);
                            trendingTextView.setText(title);
                        }
                    }
                    if (url != null) {
                        trendingFrameLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsTracker.trackEvent("category", title, "");
                                DeepLinkRouter.handleDeepLink(url, null);
                            }
                        });
                    } else {
                        trendingFrameLayout.setOnClickListener(null);
                    }
                    // Unlike the first two tiles, the third also shows the title again when no
                    // image is given, whichever overlay branch ran above.
                    if (trendingImage != null) {
                        ImageUtils.loadUrlInto(trendingImage, imageView);
                    } else {
                        if (hexColor != null) {
                            int overlayColor = Color.parseColor("#" + hexColor);
                            overlayView.setBackgroundColor(overlayColor);
                            overlayView.setAlpha(0.8f);
                        }
                        if (title != null) {
                            trendingTextView.setVisibility(View.VISIBLE);
                            trendingTextView.setText(title);
                        }
                    }
                }
            }
        }
        // A single layout pass is requested after all tiles are updated, so the block re-measures
        // with the new visibilities and text.
        rootView.requestLayout();
    }

}
