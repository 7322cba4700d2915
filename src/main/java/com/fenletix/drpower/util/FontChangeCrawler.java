/*
 * Applies one typeface to every TextView under a view tree: the constructor resolves the font once
 * through CommonUtil.getFont, then replaceFonts walks the tree depth-first.
 */
package com.fenletix.drpower.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontChangeCrawler {

    private Typeface typeface;

    public FontChangeCrawler(Context context, int fontIndex) {
        typeface = CommonUtil.getFont(context, fontIndex);
    }

    /**
     * ViewGroups are recursed into, not styled; Buttons and EditTexts extend TextView and get the
     * typeface too.
     */
    public void replaceFonts(ViewGroup viewTree) {
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
