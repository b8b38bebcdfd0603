// Stand-in for the host's multidimensional API: a source of spaces.
package atg.md;

import java.util.Properties;

public interface Domain {
  Space getSpace(String pURL, Properties pInfo) throws MDException;
}
