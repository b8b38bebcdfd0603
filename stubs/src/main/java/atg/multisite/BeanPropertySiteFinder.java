// Stand-in for the host's site finder: reads a site id from a bean property ("siteId" by default).
package atg.multisite;

import atg.beans.DynamicBeans;

public class BeanPropertySiteFinder {
  String mSiteIdPropertyName = "siteId";
  public void setSiteIdPropertyName(String pName) { mSiteIdPropertyName = pName; }
  public String getSiteIdPropertyName() { return mSiteIdPropertyName; }

  public Site getSite(Object pBean) throws atg.beans.BeanPropertyFinderException {
    Object id;
    try { id = DynamicBeans.getPropertyValue(pBean, mSiteIdPropertyName); }
    catch (Exception e) { return null; }
    if (id == null) return null;
    final String siteId = id.toString();
    return () -> siteId;
  }
}
