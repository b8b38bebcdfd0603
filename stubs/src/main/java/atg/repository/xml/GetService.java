// Stand-in for the host's service that renders repository items as XML (only held as a property here).
package atg.repository.xml;

import atg.nucleus.GenericService;

public class GetService extends GenericService {
}
