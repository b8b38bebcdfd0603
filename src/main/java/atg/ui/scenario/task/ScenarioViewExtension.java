package atg.ui.scenario.task;

import javax.swing.ImageIcon;

//------------------------------------------------------------------------------
/**
* This interface defines the structure of a class that provides information to the
* scenario design tool so that it can add view types to those lists.
*
*/
public interface ScenarioViewExtension {

    //--------------------------------
    // Class members
    //--------------------------------

    /**
     * Class version.
     */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/ScenarioViewExtension.java#2 $$Change: 651448 $";


    //--------------------------------
    // Methods
    //--------------------------------

    /**
     * Returns an array of labels for the formats supported by the extension.
     */
    public String[] getViewLabels();


    /**
     * Returns an array of view type definitions supported by the extension.
     */
    public String[][] getViewTypes();


    /**
     * Return an array of icons for each view type.
     */
    public ImageIcon[] getViewIcons();

} // ScenarioViewExtension
