// Stand-in for the host's id generator (component /atg/dynamo/service/IdGenerator): unique ids per named id
// space, counting up from initialId within this run; string ids carry the optional prefix.
package atg.service.idgen;

import atg.nucleus.GenericService;
import java.util.HashMap;
import java.util.Map;

public class IdGenerator extends GenericService {
  long mInitialId = 1;
  String mPrefix = "";
  final Map<String, Long> mNext = new HashMap<>();

  public long getInitialId() { return mInitialId; }
  public void setInitialId(long p) { mInitialId = p; }
  public String getPrefix() { return mPrefix; }
  public void setPrefix(String p) { mPrefix = p == null ? "" : p; }

  public synchronized long generateLongId(String pIdSpace) throws IdGeneratorException {
    if (pIdSpace == null) throw new IdGeneratorException("No id space named");
    long id = mNext.getOrDefault(pIdSpace, mInitialId);
    mNext.put(pIdSpace, id + 1);
    return id;
  }
  public String generateStringId(String pIdSpace) throws IdGeneratorException {
    return mPrefix + generateLongId(pIdSpace);
  }
}
