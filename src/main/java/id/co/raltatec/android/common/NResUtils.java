/*
 * Finds resource ids by reflection on the nested classes of a generated R class; the typed getters
 * only supply the type name.
 */
package id.co.raltatec.android.common;

/**
 * Looks up resource ids by name in a given R class; 0 when the name is not there.
 */
public class NResUtils {

    public static int getResourceId(Class<?> aRClass, String aType, String aName) {
        try {
            // For R class a.b.R and type "layout", this loads a.b.R$layout with R's class loader
            // and reads the static int field named aName. Any failure, from a missing class to a
            // missing or inaccessible field, ends in the catch.
            return Class.forName(aRClass.getName() + "$" + aType, true, aRClass.getClassLoader()).getField(aName).getInt(null);
        } catch (Exception e) {
            NLog.e("NResUtils", "Resource not found: " + aType + "/" + aName);
            return 0;
        }
    }

    public static int getId(Class<?> aRClass, String aName) {
        return getResourceId(aRClass, "id", aName);
    }

    public static int getLayoutId(Class<?> aRClass, String aName) {
        return getResourceId(aRClass, "layout", aName);
    }

    public static int getDrawableId(Class<?> aRClass, String aName) {
        return getResourceId(aRClass, "drawable", aName);
    }

    public static int getStringId(Class<?> aRClass, String aName) {
        return getResourceId(aRClass, "string", aName);
    }

    public static int getColorId(Class<?> aRClass, String aName) {
        return getResourceId(aRClass, "color", aName);
    }
}
