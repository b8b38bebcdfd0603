// Stand-in for the host's page response atg.servlet.DynamoHttpServletResponse: records redirects and
// collects written output. Built with no argument for tests, or around a real HttpServletResponse.
package atg.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Built with no argument, this stub only records redirects and keeps written output in memory,
 * unlike the host's response, which sends both to the client. Built around a real response,
 * redirects and output also go to that response.
 */
public class DynamoHttpServletResponse extends HttpServletResponseWrapper {
  final List<String> mRedirects = new ArrayList<>();
  final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
  final boolean mOwnOutput;
  PrintWriter mWriter;
  ServletOutputStream mOut;

  public DynamoHttpServletResponse() {
    super((HttpServletResponse) Proxy.newProxyInstance(DynamoHttpServletResponse.class.getClassLoader(),
      new Class[] { HttpServletResponse.class }, (p, m, a) -> Defaults.of(m.getReturnType())));
    mOwnOutput = true;
  }

  public DynamoHttpServletResponse(HttpServletResponse pResponse) {
    super(pResponse);
    mOwnOutput = false;
  }

  /** Redirects to a URL within this site. */
  public void sendLocalRedirect(String pURL, DynamoHttpServletRequest pRequest) throws IOException {
    sendRedirect(pURL);
  }

  public void sendRedirect(String pURL) throws IOException {
    mRedirects.add(pURL);
    if (!mOwnOutput) super.sendRedirect(pURL);
  }

  /** The last redirect sent, null if none. */
  public String getRedirectURL() { return mRedirects.isEmpty() ? null : mRedirects.get(mRedirects.size() - 1); }

  public List<String> getRedirects() { return mRedirects; }

  public ServletOutputStream getOutputStream() throws IOException {
    if (!mOwnOutput) return super.getOutputStream();
    if (mOut == null) mOut = new ServletOutputStream() {
      public void write(int b) { mBytes.write(b); }
      public boolean isReady() { return true; }
      public void setWriteListener(WriteListener l) {}
    };
    return mOut;
  }

  public PrintWriter getWriter() throws IOException {
    if (!mOwnOutput) return super.getWriter();
    if (mWriter == null) mWriter = new PrintWriter(new OutputStreamWriter(getOutputStream(), StandardCharsets.UTF_8), true);
    return mWriter;
  }

  /** What was written to this response (own output only). */
  public String getOutput() {
    if (mWriter != null) mWriter.flush();
    return new String(mBytes.toByteArray(), StandardCharsets.UTF_8);
  }
}
