/*
 * Maps each StartMode ordinal to a fixed case number, 1 to 3 for DEFAULT, UNDISPATCHED and LAZY;
 * other modes stay 0.
 */
package app.startmode;

public final class StartModeSwitchMap {
   public static final int[] startModeOrdinals = new int[StartMode.values().length];

   static {
      startModeOrdinals[StartMode.DEFAULT.ordinal()] = 1;
      startModeOrdinals[StartMode.UNDISPATCHED.ordinal()] = 2;
      startModeOrdinals[StartMode.LAZY.ordinal()] = 3;
   }
}
