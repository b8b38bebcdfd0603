// Stand-in for the host's atg.droplet.ParamDescriptor: describes one parameter of a droplet (bean info only).
package atg.droplet;

public class ParamDescriptor {
  final String mName, mDescription;
  final Class mType;
  final boolean mOptional, mLocal;
  final ParamDescriptor[] mSubParams;

  public ParamDescriptor(String pName, String pDescription, Class pType, boolean pOptional, boolean pLocal) {
    this(pName, pDescription, pType, pOptional, pLocal, null);
  }

  public ParamDescriptor(String pName, String pDescription, Class pType, boolean pOptional, boolean pLocal,
                         ParamDescriptor[] pSubParams) {
    mName = pName;
    mDescription = pDescription;
    mType = pType;
    mOptional = pOptional;
    mLocal = pLocal;
    mSubParams = pSubParams;
  }

  public String getName() { return mName; }
  public String getDescription() { return mDescription; }
  public Class getType() { return mType; }
  public boolean isOptional() { return mOptional; }
  public boolean isLocal() { return mLocal; }
  public ParamDescriptor[] getSubParams() { return mSubParams; }
}
