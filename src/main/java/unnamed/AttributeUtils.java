/*
 * Each getter first asks for the attribute as a resource reference and resolves it through the
 * context's resources; otherwise it parses the literal attribute value.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

/** Reads XML attributes; each returns the default when the set is null or lacks the attribute. */
public class AttributeUtils {

  public static int getInt(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    if (attrs == null) {
      return defaultValue;
    }
    // A reference such as @integer/x gives its resource id, while a literal or absent attribute
    // gives 0, which selects the literal path.
    int resId = attrs.getAttributeResourceValue(namespace, name, 0);
    return resId != 0
        ? context.getResources().getInteger(resId)
        : attrs.getAttributeIntValue(namespace, name, defaultValue);
  }

  public static int getResourceId(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    // Here the reference id itself is the result, so the context goes unused.
    return attrs == null ? defaultValue : attrs.getAttributeResourceValue(namespace, name, defaultValue);
  }

  public static String getStringAttribute(
      Context context, AttributeSet attrs, String namespace, String name) {
    if (attrs == null) {
      return null;
    }
    int resId = attrs.getAttributeResourceValue(namespace, name, 0);
    // Null when the attribute is absent and is not a reference.
    return resId != 0 ? context.getString(resId) : attrs.getAttributeValue(namespace, name);
  }

  public static boolean getBooleanAttribute(
      Context context, AttributeSet attrs, String namespace, String name, boolean defaultValue) {
    if (attrs == null) {
      return defaultValue;
    }
    int resId = attrs.getAttributeResourceValue(namespace, name, 0);
    return resId != 0
        ? context.getResources().getBoolean(resId)
        : attrs.getAttributeBooleanValue(namespace, name, defaultValue);
  }
}
