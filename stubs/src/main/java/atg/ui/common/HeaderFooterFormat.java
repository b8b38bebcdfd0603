// Stand-in for the client framework's HeaderFooterFormat: a page format for printing with a header line.
package atg.ui.common;

import java.awt.print.PageFormat;

public class HeaderFooterFormat extends PageFormat {
  private final String mHeader;
  private final boolean mPageNumbers;
  public HeaderFooterFormat(String pHeader, boolean pPageNumbers) { mHeader = pHeader; mPageNumbers = pPageNumbers; }
  public String getHeader() { return mHeader; }
}
