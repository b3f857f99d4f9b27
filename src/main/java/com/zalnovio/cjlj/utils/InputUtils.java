/*
 * Reads a TextView's text with leading and trailing whitespace removed.
 */
package com.zalnovio.cjlj.utils;

import android.widget.TextView;

public class InputUtils {
    public static String getText(TextView view) {
        return view.getText().toString().trim();
    }
}
