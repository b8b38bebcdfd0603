// Stand-in for the host's site context (the site a request runs in).
package atg.multisite;

public interface SiteContext {
  Site getSite();
}
