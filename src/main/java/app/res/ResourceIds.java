package app.res;

public abstract class ResourceIds {
  /**
   * Public and not final, so any caller can reassign this value.
   */
  public static int messageResId = 2131689479;
}
