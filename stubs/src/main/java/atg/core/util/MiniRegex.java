// Stand-in for the host's small regular-expression matcher.
package atg.core.util;

import java.util.regex.Pattern;

public class MiniRegex {
  private final Pattern mPattern;
  public MiniRegex(String pExpression) { mPattern = Pattern.compile(pExpression); }
  public boolean matches(String pStr) { return pStr != null && mPattern.matcher(pStr).matches(); }
}
