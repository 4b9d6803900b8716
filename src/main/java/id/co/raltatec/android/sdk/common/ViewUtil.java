/*
 * Maps resource names to integer ids for the SDK resources module. It passes that module's fixed R
 * class to lookup helpers inherited from NResUtils, so callers supply only a name.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Context;

import id.co.raltatec.android.common.NResUtils;
import id.co.raltatec.android.sdk.resources.R;

public class ViewUtil extends NResUtils {
    /**
     * Every lookup in this class passes this single class reference.
     */
    private static final Class<?> mResourceClass = R.class;

    public static int getId(String resourceName) {
        return getId(mResourceClass, resourceName);
    }

    public static int getLayoutId(Context context, String resourceName) {
        return getLayoutId(mResourceClass, resourceName);
    }

    public static int getDrawableId(String resourceName) { return getDrawableId(mResourceClass, resourceName); }

    /**
     * Anim and raw ids go through the generic getResourceId with the resource type name given as a
     * string. The other lookups call type-specific helpers instead.
     */
    public static int getAnimId(String resourceName) { return getResourceId(mResourceClass, "anim", resourceName); }

    public static int getRawId(String resourceName) { return getResourceId(mResourceClass, "raw", resourceName); }

    public static int getStringId(String resourceName) { return getStringId(mResourceClass, resourceName); }

    public static int getColorId(String resourceName) { return getColorId(mResourceClass, resourceName); }
}
