package com.obvifen.x3dgame.lib;

import android.content.Context;

/**
 * Finds resources by name at run time.
 */
public class X3DResUtil {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
