/*
 * Mutable rectangle given by four edges plus a weight, compared by value over its edges only.
 */
package unnamed;

public final class CellBounds {
   public int left;
   public int top;
   public int right;
   public int bottom;
   public int weight;

   /**
    * Equality and hash ignore weight, so bounds that differ only in weight are equal; changing any
    * edge changes the hash, so leave edges alone while an instance sits in a hash-based set or map
    * key.
    */
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(other != null && CellBounds.class == other.getClass()) {
         CellBounds bounds = (CellBounds)other;
         if(this.left == bounds.left && this.top == bounds.top && this.right == bounds.right && this.bottom == bounds.bottom) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public final int hashCode() {
      int result = this.left;
      result = 31 * result + this.top;
      result = 31 * result + this.right;
      result = 31 * result + this.bottom;
      return result;
   }
}
