// Stand-in for CityPicker's ToastUtils (com.lljjcoder.style.citylist.Toast), which no Maven registry serves: only the members this app calls.
package com.lljjcoder.style.citylist.Toast;

import android.content.Context;
import android.widget.Toast;

/** Short toast messages. */
public class ToastUtils {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
