/*
 * Looks up the row's child views once in the constructor and keeps them in public fields, so the
 * list adapter can bind each row without repeated findViewById calls.
 */
package com.fenletix.drpower.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenletix.drpower.R;

/**
 * Row of the power hog list (powerhog_items_layout).
 */
public class PowerHog_View_Holder extends RecyclerView.ViewHolder {

    /**
     * Each field holds what findViewById returned, which is null when the inflated layout has no
     * view with that id.
     */
    public TextView title, description;
    public HorizontalScrollView HS_scrollpowerhogitem;
    public ImageView ivrestorebutton, ivSavePigImg, iv_itempictuer;
    /**
     * Declared as plain View, so callers get only View methods on these without a cast.
     */
    public View llallitmesl, measure, iv_deletbutton, ll_impact;
    public RatingBar rbCertainly, rbImpact;

    /**
     * itemView must be the inflated row; the super call keeps it as RecyclerView's itemView.
     */
    public PowerHog_View_Holder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        description = itemView.findViewById(R.id.description);
        HS_scrollpowerhogitem = itemView.findViewById(R.id.HS_scrollpowerhogitem);
        ivrestorebutton = itemView.findViewById(R.id.ivrestorebutton);
        ivSavePigImg = itemView.findViewById(R.id.ivSavePigImg);
        iv_itempictuer = itemView.findViewById(R.id.iv_itempictuer);
        llallitmesl = itemView.findViewById(R.id.llallitmesl);
        measure = itemView.findViewById(R.id.measure);
        iv_deletbutton = itemView.findViewById(R.id.iv_deletbutton);
        ll_impact = itemView.findViewById(R.id.ll_impact);
        rbCertainly = itemView.findViewById(R.id.rbCertainly);
        rbImpact = itemView.findViewById(R.id.rbImpact);
    }
}
