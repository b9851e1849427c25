/*
 * Subclass of IconUnitView with no behaviour of its own; each constructor only forwards to the
 * matching parent constructor, which applies the shared icon typeface and centring.
 */
package com.test.Views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Icon-font view of the drawer and dashboard items.
 */
public class GPIconUnitView extends IconUnitView {

    public GPIconUnitView(Context context) {
        super(context);
    }

    public GPIconUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPIconUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
