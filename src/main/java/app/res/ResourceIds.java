/*
 * Exposes the update guide raw resource id as a mutable static field.
 */
package app.res;

import com.garravan.privorio.R;

public abstract class ResourceIds {
  public static int updateGuideResId = R.raw.update_guide;
}
