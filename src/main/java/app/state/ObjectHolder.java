/*
 * Holds one object in a static field shared by every caller.
 */
package app.state;

public class ObjectHolder {

   private static Object value;

   public static Object getValue() {
       return value;
   }

   public static void setValue(final Object value) {
       ObjectHolder.value = value;
   }
}
