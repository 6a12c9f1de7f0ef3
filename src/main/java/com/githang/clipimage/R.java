package com.githang.clipimage;

public final class R
{
  public static final class attr
  {
    public static final int civClipPadding = 2130968752;
    public static final int civHeight = 2130968753;
    public static final int civMaskColor = 2130968754;
    public static final int civTipText = 2130968755;
    public static final int civTipTextSize = 2130968756;
    public static final int civWidth = 2130968757;
  }

  public static final class styleable
  {
    public static final int ClipImageView_civClipPadding = 0;
    public static final int ClipImageView_civHeight = 1;
    public static final int ClipImageView_civMaskColor = 2;
    public static final int ClipImageView_civTipText = 3;
    public static final int ClipImageView_civTipTextSize = 4;
    public static final int ClipImageView_civWidth = 5;
    public static final int[] ClipImageView = { 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757 };
  }
}
