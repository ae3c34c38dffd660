/*
 * Exposes two compile-time int constants, each reached through its own nested class.
 */
package privaza.android.uncaughtexception;

// Raw generated resource identifiers.
public final class ResourceIds {
  public static final class ResourceIdsOne {
    /**
     * As a static final int, this value is copied into calling code when that code is compiled.
     */
    public static final int resourceId = 2131362099;
  }

  public static final class ResourceIdsTwo {
    public static final int resourceId = 2131558555;
  }
}
