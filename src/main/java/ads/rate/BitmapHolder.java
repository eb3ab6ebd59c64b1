/*
 * Pairs a Bitmap with an integer index and a selected flag; the constructor rejects a null bitmap.
 */
package ads.rate;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapHolder {
   private Bitmap bitmap;
   private boolean selected;
   private int index;

   public BitmapHolder(int index, Bitmap bitmap, boolean selected) {
      super();
      Intrinsics.checkNotNullParameter(bitmap, "bitmap");
      this.index = index;
      this.bitmap = bitmap;
      this.selected = selected;
   }

   public final Bitmap getBitmap() {
      return this.bitmap;
   }

   public final boolean isSelected() {
      return this.selected;
   }

   public final int getIndex() {
      return this.index;
   }

   /**
    * This is the only mutator, so index and bitmap keep their constructor values for the holder's
    * lifetime while selection can be toggled.
    */
   public final void setSelected(boolean selected) {
      this.selected = selected;
   }
}
