// Stand-in for the client framework's NodeConstruct: a construct made of child constructs.
package atg.ui.expreditor;

import java.util.ArrayList;
import java.util.List;

public class NodeConstruct extends ConstructImpl {
  protected List mElements = new ArrayList();
  public NodeConstruct() {}
  public NodeConstruct(Construct[] pElements) {
    for (int i = 0; i < pElements.length; i++) addConstruct(pElements[i]);
  }
  public void addConstruct(Construct pConstruct) { mElements.add(pConstruct); }
  public int getNumElements() { return mElements.size(); }
  public Construct getElement(int pIndex) { return (Construct) mElements.get(pIndex); }
}
