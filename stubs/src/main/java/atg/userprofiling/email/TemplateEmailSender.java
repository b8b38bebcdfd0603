// Stand-in for the host's atg.userprofiling.email.TemplateEmailSender. For each recipient (a profile item or
// bean with an e-mail property, or an address string) it renders the template that templateURL names - a file
// under templateRoot (if unset, under the Nucleus config folders, last first), else a classpath resource -
// replacing ${name} and ${name.property} with the template parameters, the parameter processors' values,
// "profile" (the recipient item, unset for an address) and "email"; writes the message (From/To/Subject
// headers, blank line, body in HTML and/or text form, then the info's attachments in base64 parts) as one file
// in outboxDir (an attachment file that does not exist is left out with a warning); and fires a TemplateEmailEvent
// carrying the very TemplateEmailInfo it was given. A template that cannot be read fails the whole mailing
// with TemplateEmailException.
package atg.userprofiling.email;

import atg.beans.DynamicBeans;
import atg.nucleus.GenericService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes each message to a file in the outbox folder instead of sending it over SMTP as the host
 * class does, and fills ${...} placeholders by plain text substitution, where the host renders the
 * template as a page through the request pipeline.
 */
public class TemplateEmailSender extends GenericService {
  static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");
  static int sCount;

  File mTemplateRoot;
  File mOutboxDir = new File("outbox");
  String mEmailAddressPropertyName = "email";
  String mDefaultFrom;
  final List<TemplateEmailListener> mListeners = new ArrayList<>();

  public File getTemplateRoot() { return mTemplateRoot; }
  public void setTemplateRoot(File pRoot) { mTemplateRoot = pRoot; }
  public File getOutboxDir() { return mOutboxDir; }
  public void setOutboxDir(File pDir) { mOutboxDir = pDir; }
  public String getEmailAddressPropertyName() { return mEmailAddressPropertyName; }
  public void setEmailAddressPropertyName(String pName) { mEmailAddressPropertyName = pName; }
  /** Sender address used when the info names none. */
  public String getDefaultFrom() { return mDefaultFrom; }
  public void setDefaultFrom(String pFrom) { mDefaultFrom = pFrom; }

  public void addTemplateEmailListener(TemplateEmailListener pListener) {
    synchronized (mListeners) { mListeners.add(pListener); }
  }

  public void removeTemplateEmailListener(TemplateEmailListener pListener) {
    synchronized (mListeners) { mListeners.remove(pListener); }
  }

  public void sendEmailMessage(TemplateEmailInfo pInfo, Object[] pRecipients, boolean pRunInSeparateThread,
                               boolean pPersist) throws TemplateEmailException {
    sendEmailMessage(pInfo, pRecipients == null ? null : Arrays.asList(pRecipients), pRunInSeparateThread, pPersist);
  }

  /** Sends to each recipient, on this thread or (pRunInSeparateThread) on a new one. pPersist is not used. */
  public void sendEmailMessage(TemplateEmailInfo pInfo, Collection pRecipients, boolean pRunInSeparateThread,
                               boolean pPersist) throws TemplateEmailException {
    if (pInfo == null) throw new TemplateEmailException("no TemplateEmailInfo given");
    // The template text is read once per mailing and the same text is rendered for every
    // recipient; the host renders the page anew for each recipient.
    String template = readTemplate(pInfo.getTemplateURL());
    List recipients = pRecipients == null ? new ArrayList() : new ArrayList(pRecipients);
    if (!pRunInSeparateThread) { send(pInfo, template, recipients); return; }
    Thread t = new Thread(() -> send(pInfo, template, recipients), "TemplateEmailSender");
    t.setDaemon(true);
    t.start();
  }

  String readTemplate(String pURL) throws TemplateEmailException {
    if (pURL == null || pURL.isEmpty()) throw new TemplateEmailException("no templateURL");
    String path = pURL.replaceFirst("^[a-z]+:", "");
    try {
      List<File> roots = new ArrayList<>();
      if (mTemplateRoot != null) roots.add(mTemplateRoot);
      else if (getNucleus() != null) roots.addAll(Arrays.asList(getNucleus().getConfigPath()));
      Collections.reverse(roots);
      for (File root : roots) {
        File f = new File(root, path);
        if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
      }
      InputStream in = getClass().getResourceAsStream(path.startsWith("/") ? path : "/" + path);
      if (in != null) try (InputStream i = in) { return new String(i.readAllBytes(), StandardCharsets.UTF_8); }
    }
    catch (IOException e) {
      throw new TemplateEmailException("cannot read template " + pURL, e);
    }
    throw new TemplateEmailException("template not found: " + pURL, new java.io.FileNotFoundException(pURL));
  }

  void send(TemplateEmailInfo pInfo, String pTemplate, List pRecipients) {
    for (Object r : pRecipients) {
      String error = null;
      try {
        sendOne(pInfo, pTemplate, r);
      }
      catch (Exception e) {
        error = e.getMessage() != null ? e.getMessage() : e.toString();
        if (isLoggingWarning()) logWarning("not sent to " + r + ": " + error);
      }
      TemplateEmailEvent ev = new TemplateEmailEvent(this, error == null ? TemplateEmailEvent.EMAIL_SENT
                                                     : TemplateEmailEvent.EMAIL_NOT_SENT, pInfo, r, error);
      TemplateEmailListener[] ls;
      synchronized (mListeners) { ls = mListeners.toArray(new TemplateEmailListener[0]); }
      for (TemplateEmailListener l : ls) l.emailNotification(ev);
    }
  }

  void sendOne(TemplateEmailInfo pInfo, String pTemplate, Object pRecipient) throws Exception {
    TemplateEmailInfoImpl impl = pInfo instanceof TemplateEmailInfoImpl ? (TemplateEmailInfoImpl) pInfo : null;
    String to = impl != null && impl.getMessageTo() != null ? impl.getMessageTo() : address(pRecipient);
    if (to == null || to.isEmpty()) throw new IllegalArgumentException("no e-mail address for recipient " + pRecipient);
    Map<String, Object> params = new HashMap<>();
    if (pInfo.getTemplateParameters() != null) params.putAll(pInfo.getTemplateParameters());
    for (ParameterProcessor p : pInfo.getParameterProcessors())
      params.put(p.getParameterName(), pRecipient instanceof String ? p.getParameterValue((String) pRecipient)
                                       : p.getParameterValue((atg.repository.RepositoryItem) pRecipient));
    params.put("profile", pRecipient instanceof String ? null : pRecipient);
    params.put("email", to);
    String body = render(pTemplate, params);
    String from = impl != null && impl.getMessageFrom() != null ? impl.getMessageFrom() : mDefaultFrom;
    String subject = impl != null && impl.getMessageSubject() != null ? render(impl.getMessageSubject(), params) : "";
    HtmlContentProcessor cp = impl == null ? null : impl.getContentProcessor();
    boolean html = cp == null || cp.isSendAsHtml(), text = cp != null && cp.isSendAsText();
    StringBuilder msg = new StringBuilder();
    msg.append("From: ").append(from == null ? "" : from).append("\nTo: ").append(to)
       .append("\nSubject: ").append(subject).append("\nX-Template: ").append(pInfo.getTemplateURL()).append('\n');
    if (impl != null) {
      header(msg, "Cc", impl.getMessageCc());
      header(msg, "Bcc", impl.getMessageBcc());
      header(msg, "Reply-To", impl.getMessageReplyTo());
      header(msg, "X-Mailing", impl.getMailingName());
    }
    File[] attachments = pInfo.getMessageAttachments();
    boolean mixed = attachments != null && attachments.length > 0;
    if (mixed) msg.append("Content-Type: multipart/mixed; boundary=mixed\n\n--mixed\n");
    if (html && text) {
      msg.append("Content-Type: multipart/alternative; boundary=part\n\n--part\nContent-Type: text/plain\n\n")
         .append(HtmlContentProcessor.toText(body)).append("\n--part\nContent-Type: text/html\n\n").append(body).append("\n--part--\n");
    }
    else msg.append("Content-Type: ").append(html ? "text/html" : "text/plain").append("\n\n")
            .append(html ? body : HtmlContentProcessor.toText(body));
    if (mixed) {
      for (File f : attachments) {
        if (!f.isFile()) { if (isLoggingWarning()) logWarning("attachment not found, left out: " + f); continue; }
        String type = Files.probeContentType(f.toPath());
        msg.append("\n--mixed\nContent-Type: ").append(type == null ? "application/octet-stream" : type)
           .append("; name=\"").append(f.getName()).append("\"\nContent-Disposition: attachment; filename=\"")
           .append(f.getName()).append("\"\nContent-Transfer-Encoding: base64\n\n")
           .append(Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(Files.readAllBytes(f.toPath())));
      }
      msg.append("\n--mixed--\n");
    }
    Files.createDirectories(mOutboxDir.toPath());
    String name;
    synchronized (TemplateEmailSender.class) {
      name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + "-" + (++sCount) + "-"
             + to.replaceAll("[^A-Za-z0-9@._-]", "_") + ".eml";
    }
    Files.write(new File(mOutboxDir, name).toPath(), msg.toString().getBytes(StandardCharsets.UTF_8));
    if (isLoggingDebug()) logDebug("wrote " + name);
  }

  static void header(StringBuilder pMsg, String pName, String pValue) {
    if (pValue != null) pMsg.append(pName).append(": ").append(pValue).append('\n');
  }

  /** The recipient's address: the string itself, or its e-mail property. */
  String address(Object pRecipient) throws Exception {
    if (pRecipient == null || pRecipient instanceof String) return (String) pRecipient;
    Object v = DynamicBeans.getPropertyValue(pRecipient, mEmailAddressPropertyName);
    return v == null ? null : v.toString();
  }

  static String render(String pTemplate, Map<String, Object> pParams) throws Exception {
    Matcher m = PLACEHOLDER.matcher(pTemplate);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String expr = m.group(1).trim();
      int dot = expr.indexOf('.');
      Object v = pParams.get(dot < 0 ? expr : expr.substring(0, dot));
      if (dot >= 0 && v != null) v = DynamicBeans.getSubPropertyValue(v, expr.substring(dot + 1));
      m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v.toString()));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
