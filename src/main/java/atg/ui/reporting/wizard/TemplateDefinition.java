package atg.ui.reporting.wizard;

/**
 * 
 * TemplateDefinition interface that defines the basic
 * structure for a Reporting Template.
 * 
 */
public interface TemplateDefinition {
  /**
   * ChartTemplateWizard implements this interface, returns itself as the definition and reports
   * chartTemplate as its type.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/wizard/TemplateDefinition.java#2 $$Change: 651448 $";

  /**
   * getType_2 method returns the type of template created.
   * @return Type of template
   */
  public String getType_2();

  /**
   * getPathname method returns the pathname of the template.
   * @return The pathname of the template
   */
  public String getPathname();
}
