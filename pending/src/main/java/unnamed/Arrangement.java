/*
 * Maps a total size, layout direction, child and density to an integer offset, and each concrete
 * subclass decides how. Three stateless singletons cover center, start and end. The companion
 * wraps an Alignments horizontal or vertical alignment in an Arrangement that forwards to that
 * alignment's own arrange call. Every arrange null-checks its layout direction and child before
 * computing, but none here reads the child or density.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Computes a child's offset within the given size.
 */
public abstract class Arrangement {
   /**
    * Factory entry point, created once when Arrangement initializes.
    */
   public static final Companion Companion = new Companion(null);

   static {
      // Reading each INSTANCE field forces the three nested singleton classes to initialize
      // together with Arrangement; the locals are then discarded.
      CenterArrangement center = CenterArrangement.INSTANCE;
      StartArrangement start = StartArrangement.INSTANCE;
      EndArrangement end = EndArrangement.INSTANCE;
   }

   public Arrangement() {
   }

   public Arrangement(DefaultConstructorMarker marker) {
      this();
   }

   public abstract int arrange(int totalSize, LayoutDirection layoutDirection, TimedEntry placeable, int density);

   /**
    * Default has no alignment line: after the null check on placeable it returns null, and no
    * subclass in this file overrides it.
    */
   public Integer getAlignmentLine(TimedEntry placeable) {
      Intrinsics.checkNotNullParameter(placeable, "placeable");
      return null;
   }

   /**
    * Base arrangements report themselves as not flexible; none of the subclasses here overrides
    * this.
    */
   public boolean isFlexible() {
      return false;
   }

   /**
    * Factories that wrap an alignment in an Arrangement; each call returns a new object holding
    * that alignment.
    */
   public static final class Companion {
      public Companion() {
      }

      public final Arrangement horizontal(Alignments.HorizontalAlignment horizontal) {
         Intrinsics.checkNotNullParameter(horizontal, "horizontal");
         return new HorizontalArrangement(horizontal);
      }

      public final Arrangement vertical(Alignments.VerticalAlignment vertical) {
         Intrinsics.checkNotNullParameter(vertical, "vertical");
         return new VerticalArrangement(vertical);
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   public static final class CenterArrangement extends Arrangement {
      public static final Arrangement.CenterArrangement INSTANCE = new Arrangement.CenterArrangement();

      public CenterArrangement() {
         super(null);
      }

      @Override
      public int arrange(int totalSize, LayoutDirection layoutDirection, TimedEntry placeable, int density) {
         Intrinsics.checkNotNullParameter(layoutDirection, "layoutDirection");
         Intrinsics.checkNotNullParameter(placeable, "placeable");
         // Integer division truncates, so an odd size rounds down: totalSize 101 gives 50.
         // Direction is ignored, so the result is the same in both directions.
         return totalSize / 2;
      }
   }

   public static final class StartArrangement extends Arrangement {
      public static final Arrangement.StartArrangement INSTANCE = new Arrangement.StartArrangement();

      public StartArrangement() {
         super(null);
      }

      @Override
      public int arrange(int totalSize, LayoutDirection layoutDirection, TimedEntry placeable, int density) {
         Intrinsics.checkNotNullParameter(layoutDirection, "layoutDirection");
         Intrinsics.checkNotNullParameter(placeable, "placeable");
         // Left-to-right puts the offset at 0 and any other direction at the far edge, so
         // totalSize 200 in Rtl gives 200.
         return layoutDirection == LayoutDirection.Ltr ? 0 : totalSize;
      }
   }

   public static final class EndArrangement extends Arrangement {
      public static final Arrangement.EndArrangement INSTANCE = new Arrangement.EndArrangement();

      public EndArrangement() {
         super(null);
      }

      @Override
      public int arrange(int totalSize, LayoutDirection layoutDirection, TimedEntry placeable, int density) {
         Intrinsics.checkNotNullParameter(layoutDirection, "layoutDirection");
         Intrinsics.checkNotNullParameter(placeable, "placeable");
         // Mirror of StartArrangement: Ltr gives totalSize and any other direction gives 0.
         return layoutDirection == LayoutDirection.Ltr ? totalSize : 0;
      }
   }

   public static final class VerticalArrangement extends Arrangement {
      public final Alignments.VerticalAlignment vertical;

      public VerticalArrangement(Alignments.VerticalAlignment vertical) {
         super(null);
         Intrinsics.checkNotNullParameter(vertical, "vertical");
         this.vertical = vertical;
      }

      @Override
      public int arrange(int totalSize, LayoutDirection layoutDirection, TimedEntry placeable, int density) {
         Intrinsics.checkNotNullParameter(layoutDirection, "layoutDirection");
         Intrinsics.checkNotNullParameter(placeable, "placeable");
         // Forwards 0 and totalSize to the vertical alignment; the layout direction is not passed
         // on, so the result is the same in both directions.
         return this.vertical.arrange(0, totalSize);
      }
   }

   public static final class HorizontalArrangement extends Arrangement {
      public final Alignments.HorizontalAlignment horizontal;

      public HorizontalArrangement(Alignments.HorizontalAlignment horizontal) {
         super(null);
         Intrinsics.checkNotNullParameter(horizontal, "horizontal");
         this.horizontal = horizontal;
      }

      @Override
      public int arrange(int totalSize, LayoutDirection layoutDirection, TimedEntry placeable, int density) {
         Intrinsics.checkNotNullParameter(layoutDirection, "layoutDirection");
         Intrinsics.checkNotNullParameter(placeable, "placeable");
         // Same forwarding as VerticalArrangement, but the layout direction is also passed through
         // to the horizontal alignment.
         return this.horizontal.arrange(0, totalSize, layoutDirection);
      }
   }
}
