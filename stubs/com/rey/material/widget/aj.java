/* Stand-in for rey5137 material's spinner item-selected listener (obfuscated as aj). */
package com.rey.material.widget;

import android.view.View;

public interface aj {
    void a(Spinner parent, View view, int position, long id);
}
