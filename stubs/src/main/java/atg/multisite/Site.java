// Stand-in for the host's site.
package atg.multisite;

public interface Site {
  String getId();
}
