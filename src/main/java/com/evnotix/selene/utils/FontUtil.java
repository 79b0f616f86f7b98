/*
 * Loads the ITCAvantGardePro-Bk.otf typeface from the app's assets and applies it to the single
 * view passed in when that view is a Button or TextView, leaving any other view unchanged. Child
 * views are not visited.
 */
package com.evnotix.selene.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FontUtil {
    public static void toNumFont(Context aty, View view) {

        AssetManager assetManager = aty.getAssets();

        Typeface typeface = Typeface.createFromAsset(assetManager, "ITCAvantGardePro-Bk.otf");
        if (view instanceof Button) {
            Button rb = (Button) view;
            rb.setTypeface(typeface);

        } else if (view instanceof TextView) {

            TextView rb = (TextView) view;
            rb.setTypeface(typeface);
        } else if (view instanceof EditText) {
            EditText et = (EditText) view;
            et.setTypeface(typeface);
        }
    }
}
