// Stand-in for the host's ordered list of sort directives applied to query results.
package atg.repository;

import java.util.ArrayList;
import java.util.List;

public class SortDirectives {
  List<SortDirective> mDirectives = new ArrayList<>();
  public SortDirectives() {}
  public SortDirectives(SortDirective[] pDirectives) { for (SortDirective d : pDirectives) addDirective(d); }
  public void addDirective(SortDirective pDirective) { mDirectives.add(pDirective); }
  public SortDirective[] getDirectives() { return mDirectives.toArray(new SortDirective[0]); }
  public int getDirectiveCount() { return mDirectives.size(); }
}
