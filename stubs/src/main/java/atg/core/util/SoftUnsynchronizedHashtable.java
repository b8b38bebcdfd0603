// Stand-in for the host's soft-reference cache table: a plain Hashtable here.
package atg.core.util;

import java.util.Hashtable;

public class SoftUnsynchronizedHashtable extends Hashtable {
}
