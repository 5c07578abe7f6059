/*
 * Holds a single fixed theme resource id as a compile-time int constant.
 */
package play.services.common;

public abstract class ResourceIds {
    public static final int themeResId = 2131755066;
}
