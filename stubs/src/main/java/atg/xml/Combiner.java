// Stand-in for the host's XML file combiner: the first stream is the base, the others are merged in as XMLFile does.
package atg.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class Combiner {
  public static CombinerCustomizers getCombinerCustomizers(String pDtdResourceName) { return new CombinerCustomizers(); }

  public static void combineFiles(InputStream[] pFiles, PrintStream pOut, CombinerCustomizers pCustomizers, String pSystemId)
    throws XMLFileException, IOException
  {
    try { XMLFile.combine(pFiles, pOut); }
    catch (IOException e) { throw e; }
    catch (Exception e) { throw new XMLFileException(e.toString(), e); }
  }
}
