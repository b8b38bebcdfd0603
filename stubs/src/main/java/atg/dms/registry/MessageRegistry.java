// Stand-in for the host's message registry. At start it reads every "*.properties" file in the config folder
// typesFolder (each part ships its own), one message type a line:
//   <JMS type>=<message bean class>[,<context>[,<display name>[,hidden|expert]]]
// where the context is "request" or "session" for events raised in a request or session (global if empty or
// absent), the display name is what the editors show (else the JMS type) and hidden marks the engine's own
// messages, which the editors do not offer.
package atg.dms.registry;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class MessageRegistry extends GenericService {
  String mTypesFolder = "/atg/dynamo/messaging/types";
  final Map<String, MessageType> mTypes = new LinkedHashMap<>();

  public void setTypesFolder(String p) { mTypesFolder = p; }
  public String getTypesFolder() { return mTypesFolder; }

  public void doStartService() throws ServiceException {
    for (File root : getNucleus().getConfigPath()) {
      File[] fs = new File(root, mTypesFolder.substring(1)).listFiles((d, n) -> n.endsWith(".properties"));
      if (fs == null) continue;
      Arrays.sort(fs);
      for (File f : fs) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) { p.load(in); }
        catch (IOException e) { throw new ServiceException(e); }
        for (String t : p.stringPropertyNames()) {
          String[] v = p.getProperty(t).split(",");
          MessageType type = new MessageType(t, v[0].trim());
          if (v.length > 1 && v[1].trim().length() > 0) type.setMessageContext(v[1].trim());
          if (v.length > 2) type.setDisplayName(v[2].trim());
          if (v.length > 3) { type.setHidden(v[3].trim().equals("hidden")); type.setExpert(v[3].trim().equals("expert")); }
          addMessageType(type);
        }
      }
    }
  }

  public synchronized void addMessageType(MessageType pType) { mTypes.put(pType.getJMSType(), pType); }
  public synchronized MessageType getMessageType(String pJMSType) { return mTypes.get(pJMSType); }
  public synchronized MessageType[] getMessageTypes() { return mTypes.values().toArray(new MessageType[0]); }
}
