// Stand-in for the host's data collection API: a file logger that appends one line per data
// item to loggingDir/logFileName, the formatFields' values (read by property path) joined by
// fieldDelimiter.
package atg.service.datacollection;

import atg.beans.DynamicBeans;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FormattingFileLogger extends GenericService implements DataCollector {
  String mLoggingDir = ".";
  String mLogFileName = "data.log";
  String mFieldDelimiter = "\t";
  String mLineTerminator = "\n";
  FormatField[] mFormatFields = new FormatField[0];
  Writer mWriter;

  public void setLoggingDir(String pLoggingDir) { mLoggingDir = pLoggingDir; }
  public String getLoggingDir() { return mLoggingDir; }
  public void setLogFileName(String pLogFileName) { mLogFileName = pLogFileName; }
  public String getLogFileName() { return mLogFileName; }
  public void setFieldDelimiter(String pFieldDelimiter) { mFieldDelimiter = pFieldDelimiter; }
  public String getFieldDelimiter() { return mFieldDelimiter; }
  public void setLineTerminator(String pLineTerminator) { mLineTerminator = pLineTerminator; }
  public String getLineTerminator() { return mLineTerminator; }
  public void setFormatFields(FormatField[] pFormatFields) { mFormatFields = pFormatFields; }
  public FormatField[] getFormatFields() { return mFormatFields; }

  public synchronized void doStartService() throws ServiceException {
    if (mWriter != null) return;
    try {
      File dir = new File(mLoggingDir);
      dir.mkdirs();
      mWriter = new FileWriter(new File(dir, mLogFileName), true);
    } catch (IOException e) {
      throw new ServiceException(e.toString());
    }
  }

  public synchronized void doStopService() throws ServiceException {
    if (mWriter == null) return;
    try {
      mWriter.close();
    } catch (IOException e) {
      throw new ServiceException(e.toString());
    } finally {
      mWriter = null;
    }
  }

  public synchronized void addDataItem(Object pDataItem) {
    if (mWriter == null) {
      if (isLoggingError()) logError("logger " + getAbsoluteName() + " is not started; item dropped");
      return;
    }
    StringBuffer line = new StringBuffer();
    try {
      for (int i = 0; i < mFormatFields.length; i++) {
        if (i > 0) line.append(mFieldDelimiter);
        line.append(DynamicBeans.getSubPropertyValue(pDataItem, mFormatFields[i].getName()));
      }
      mWriter.write(line.append(mLineTerminator).toString());
      mWriter.flush();
    } catch (Exception e) {
      if (isLoggingError()) logError("could not log " + pDataItem, e);
    }
  }
}
