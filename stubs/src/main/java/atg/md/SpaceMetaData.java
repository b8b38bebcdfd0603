// Stand-in for the host's multidimensional API: what a space offers.
package atg.md;

import java.util.Iterator;

public interface SpaceMetaData {
  Cube getDimensions();
  Cube getVariables();
  Object getAttributeValue(String pAttributeName) throws MDException;
  Iterator getAttributeNames() throws MDException;
  Iterator getAttributes() throws MDException;
}
