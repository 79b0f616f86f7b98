/*
 * Loads the hyzyj.ttf typeface from the app's assets and applies it to every Button and TextView
 * in a view tree, descending into nested ViewGroups through recursion.
 */
package com.evnotix.selene.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FrontUtil {

    public static void changeFont(Context context, ViewGroup viewTree) {
        AssetManager assetMgr = context.getAssets();
        Typeface typeface = Typeface.createFromAsset(assetMgr, "hyzyj.ttf");

        // Only direct children are visited in this loop, and nested groups are reached through the
        // recursive call below, so a tree of any depth is covered.
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View view = viewTree.getChildAt(i);

            if (view instanceof Button) {
                Button button = (Button) view;
                button.setTypeface(typeface);
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTypeface(typeface);
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTypeface(typeface);
            } else if (view instanceof ViewGroup) {
                // The recursive call loads the typeface again from assets for each nested group it
                // enters.
                changeFont(context, (ViewGroup) view);
            }
        }
    }
}
