/*
 * Looks strings up by index in the array passed to the constructor.
 */
package unnamed;

/**
 * A text table: string i is line i of the resource.
 */
public class TextResources {
   private final String[] strings;

   /**
    * The array is kept as passed, so later changes to it show through getString.
    */
   TextResources(String[] strings) {
      this.strings = strings;
   }

   /**
    * null for an id past the end of the table.
    */
   public String getString(int id) {
      // A negative id passes this check, and the array access then throws.
      return id < this.strings.length ? this.strings[id] : null;
   }
}
