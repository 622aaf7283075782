package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.lang.reflect.Constructor;

/** Creates classes named at run time, and resolves and names resources. */
public class ResourceNames {

  /** Creates {@code className} with the constructor that takes {@code args}, or returns null. */
  public static Object newInstance(ClassLoader classLoader, String className, Object... args) {
    if (className == null) {
      return null;
    }
    try {
      for (Constructor<?> constructor : classLoader.loadClass(className).getDeclaredConstructors()) {
        if (constructor.getParameterTypes().length == args.length) {
          constructor.setAccessible(true);
          return constructor.newInstance(args);
        }
      }
    } catch (ReflectiveOperationException | IllegalArgumentException | LinkageError e) {
      DebugLog.warning("ResourceNames", e, "Failed to create %s", className);
    }
    return null;
  }

  /** Resolves a theme attribute to the resource it points at; any other id is returned as is. */
  public static int resolveResourceId(Context context, int resId) {
    TypedValue value = new TypedValue();
    if ("attr".equals(getTypeName(context, resId))
        && context.getTheme().resolveAttribute(resId, value, true)) {
      return value.resourceId;
    }
    return resId;
  }

  /** A printable name for an id, also for 0 and View.NO_ID. */
  public static String getResourceName(Context context, int id) {
    try {
      return context.getResources().getResourceName(id);
    } catch (Resources.NotFoundException e) {
      return "0x" + Integer.toHexString(id);
    }
  }

  private static String getTypeName(Context context, int resId) {
    try {
      return context.getResources().getResourceTypeName(resId);
    } catch (Resources.NotFoundException e) {
      return null;
    }
  }
}
