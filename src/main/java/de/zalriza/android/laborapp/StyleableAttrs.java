package de.zalriza.android.laborapp;

public final class StyleableAttrs {
  public static final int ButtonGridLayout_maxHorizontalSpacing = 1;

  public static final int ButtonGridLayout_maxVerticalSpacing = 0;

  public static final int ButtonGridLayout_numColumns = 2;

  /**
   * The ButtonGridLayout_ index constants above are positions in this array, so the order here
   * must match them.
   */
  public static final int[] ButtonGridLayout = {
    R.attr.maxVerticalSpacing,
    R.attr.maxHorizontalSpacing,
    R.attr.numColumns
  };

}
