/*
 * Wraps a row view that needs no data binding; nothing changes it after construction.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View parent) {
        super(parent);
    }
}
