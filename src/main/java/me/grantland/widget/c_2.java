package me.grantland.widget;

public final class c_2 {
  /**
   * The index constants below are positions in this array; keep them in step.
   */
  public static final int[] AutofitTextView = {
      2130837709, 2130837727, 2130837760
  };
  public static final int AutofitTextView_minTextSize = 0;
  public static final int AutofitTextView_precision = 1;
  public static final int AutofitTextView_sizeToFit = 2;
}
