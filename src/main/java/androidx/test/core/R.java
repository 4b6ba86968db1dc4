package androidx.test.core;

public final class R {

  private R() {}

  public static final class id {
    private id() {}

    public static int view_tree_lifecycle_owner = 0x7f0b03a4;
  }

  public static final class style {
    private style() {}

    public static int WhiteBackgroundDialogTheme = 0x7f1403c2;
    public static int WhiteBackgroundTheme = 0x7f1403c3;
  }
}
