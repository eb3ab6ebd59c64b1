/*
 * Immutable pair of a name and an image name, both required to be non-null.
 */
package ads.rate;

import kotlin.jvm.internal.Intrinsics;

public final class NamedImage {
   private final String name;
   private final String imageName;

   public NamedImage(String name, String imageName) {
      super();
      // Either null argument throws here, before any field is assigned.
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(imageName, "imageName");
      this.name = name;
      this.imageName = imageName;
   }

   public final String getImageName() {
      return this.imageName;
   }

   public final String getName() {
      return this.name;
   }
}
