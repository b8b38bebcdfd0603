// Stand-in for the host's multidimensional API: shared cube constants.
package atg.md;

public class Cubes {
  /** No shared empty cell: each cube builds its own from its cell meta data. */
  public static final Cell EMPTY_CELL = null;
}
