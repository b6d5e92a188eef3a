/*
 * An ExpandableListView that takes its group and child dividers and its row selector from app
 * drawables, and hides the group arrow.
 */
package com.lt.pms.yl.ui.expandlistview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.lt.pms.yl.R;

public class CustomExpandListView extends ExpandableListView {
	
	public CustomExpandListView(Context context) {
        super(context);
        init();
    }

    public CustomExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    
    /**
     * All three constructors call this, so the styling applies whether the view comes from code or
     * from an XML layout.
     */
    private void init() {
        Resources res = getResources();
        setDivider(res.getDrawable(R.drawable.base_list_divider_drawable));
        setChildDivider(res.getDrawable(R.drawable.base_list_divider_drawable));
        setSelector(R.drawable.base_list_selector);
        // A null indicator removes the default expand and collapse arrow from group rows.
        setGroupIndicator(null);
    }
}
