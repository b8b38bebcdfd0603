// Stand-in for the host's event message beans (login, logout, page visit, ...): the profile the event is about,
// the event's subject id, site id and one free value that conditions may test.
package atg.dms.local;

public class EventMessage implements java.io.Serializable {
  String mType, mProfileId, mSubjectId, mSiteId;
  Object mValue;
  long mTimestamp = System.currentTimeMillis();

  public EventMessage() {}
  public EventMessage(String pType, String pProfileId) { mType = pType; mProfileId = pProfileId; mSubjectId = pProfileId; }
  public String getType() { return mType; }
  public void setType(String p) { mType = p; }
  public String getProfileId() { return mProfileId; }
  public void setProfileId(String p) { mProfileId = p; }
  public String getSubjectId() { return mSubjectId; }
  public void setSubjectId(String p) { mSubjectId = p; }
  public String getSiteId() { return mSiteId; }
  public void setSiteId(String p) { mSiteId = p; }
  public Object getValue() { return mValue; }
  public void setValue(Object p) { mValue = p; }
  public long getTimestamp() { return mTimestamp; }
  public void setTimestamp(long p) { mTimestamp = p; }
  public String toString() { return mType + "[" + mProfileId + "]"; }
}
