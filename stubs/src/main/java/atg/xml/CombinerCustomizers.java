// Stand-in for the host's per-DTD customizations of XML combining (none are needed here).
package atg.xml;

public class CombinerCustomizers {
}
