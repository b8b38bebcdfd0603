package atg.ui.scenario.task;

import atg.ui.common.DevLabel;
import atg.ui.common.UIUtilities;
import atg.ui.expreditor.ExpressionPanel;
import atg.ui.expreditor.Placeholder;
import atg.ui.seqeditor.common.SequenceConstants;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Provides a dialog for defining placeholder definitions
 */
public class PlaceholderDefinitionDialog
extends JDialog
{    
  public static String CLASS_VERSION = 
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/PlaceholderDefinitionDialog.java#2 $$Change: 651448 $";

  private boolean mOk;
  private List mPlaceholders;
  private ExpressionPanel[] mExpressionPanels;
  private String[] mPlaceholderNames;

  /**
   * Construct a placeholder definition dialog
   */
  public PlaceholderDefinitionDialog(Frame pParent,
                                     String pTitle,
                                     List pPlaceholders)
  {
    // The dialog is modal, so show() in definePlaceholders blocks until ok() or cancel() disposes
    // it, and only then is mOk read.
    super( pParent, pTitle, true );
    mPlaceholders = pPlaceholders;

    // generate the UI components
    XclContext ctx = new XclContext();
    ctx.putElement("Dialog", this);
    Xuill.getTemplate("atg.ui.scenario.task.PlaceholderDefinitionTemplate").buildContext( ctx );
    getContentPane().add( ((Component)ctx.getElement("DialogPanel")) );

    // create UI panel for editing of placeholder definition values
    List editingPlaceholders = new ArrayList();
    // Editors are made once per distinct name, keeping the first placeholder seen with that name.
    // Every placeholder must have a non-null name, because equals is called on it.
    for( int i = 0; i < mPlaceholders.size(); i++ ) {
      Placeholder p = (Placeholder)mPlaceholders.get( i );
      boolean duplicate = false;
      for( int j = 0; j < editingPlaceholders.size(); j++ ) {
        Placeholder p2 = (Placeholder)editingPlaceholders.get( j );
        if( p.getPlaceholderName().equals( p2.getPlaceholderName() ) ) {
          duplicate = true;
          break;
        }
      }
      if (! duplicate) {
        editingPlaceholders.add( p );
      }
    }

    JPanel placeholderPanel = (JPanel)ctx.getElement("PlaceholderPanel");
    placeholderPanel.setLayout( new GridBagLayout() );
    // We fetch the array of placeholder names once so that the order
    // of expressions is consistent
    mPlaceholderNames = new String[ editingPlaceholders.size() ];
    mExpressionPanels = new ExpressionPanel[ editingPlaceholders.size() ];
    // Each placeholder takes two grid rows: its label at gridy and its editor at gridy+1. For
    // example, k = 2 uses rows 4 and 5.
    int gridy = 0;
    for( int k = 0; k < editingPlaceholders.size(); k++ ) {
      Placeholder p = (Placeholder)editingPlaceholders.get( k );
      mPlaceholderNames[k] = p.getPlaceholderName();
      // The label gets zero weight, so only the editor rows below it take up extra space when the
      // dialog grows.
      GridBagConstraints gbc = UIUtilities.createGridBagConstraints( 0, gridy++, 1, 1, 
                                                                     0, GridBagConstraints.BOTH );
      DevLabel label = new DevLabel( mPlaceholderNames[k] );
      placeholderPanel.add( label, gbc );

      mExpressionPanels[k] = new ExpressionPanel();
      mExpressionPanels[k].setBackground( SequenceConstants.BACKGROUND_COLOR );
      // The editor starts from the value of the first placeholder with this name. Any later
      // duplicates are not shown.
      mExpressionPanels[k].setExpression( p.getPlaceholderValue() );
      JScrollPane scroll = new JScrollPane( mExpressionPanels[k] );
      scroll.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
      scroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
      scroll.setBorder( BorderFactory.createLoweredBevelBorder() );
      scroll.getViewport().setBackground( SequenceConstants.BACKGROUND_COLOR );
      JPanel scrollPanel = new JPanel( new BorderLayout() );
      scrollPanel.add( scroll, BorderLayout.CENTER );
      scrollPanel.setBackground( SequenceConstants.BACKGROUND_COLOR );
      gbc = UIUtilities.createGridBagConstraints( 0, gridy++, 1, 1, 1, 1 );    

      placeholderPanel.add( scrollPanel, gbc );
    }
  }
  
  /**
   * Hook for context sensitive help; does nothing
   */
  public void help()
  {
  }
  
  /**
   * Handles pressing the OK button
   */
  public void ok() {
    mOk = true;
    // mPlaceholderNames and mExpressionPanels are parallel arrays built in the same loop, so index
    // i pairs a name with its editor.
    for( int i = 0; i < mPlaceholderNames.length; i++ ) {
      // commit changes in the expression panel to ensure that we get the most recent values
      mExpressionPanels[i].commit();

      // Explicitly update every Placeholder instance in the list that carries
      // this name, then null out its name.
      for( int j = 0; j < mPlaceholders.size(); j++ ) {
        Placeholder p = (Placeholder)mPlaceholders.get( j );
        // This matches every list entry with the name, including duplicates skipped in the
        // constructor, so they all receive the same edited value.
        if( mPlaceholderNames[i].equals( p.getPlaceholderName() ) ) {
          p.setPlaceholderValue( mExpressionPanels[i].getExpression() );
          // The name is cleared only after the value is set. The entry then matches no later name,
          // since a null name never equals one.
          p.setPlaceholderName( null );
        }
      }
    }
    dispose();
  }
  
  /**
   * Handles pressing the Cancel button
   */
  public void cancel()
  {
    // Cancelling leaves every placeholder's value and name unchanged.
    mOk = false;
    dispose();
  }
  
  /**
   * Convenience method for invoking the dialog, returning true if it was OK'd, 
   * false if it was cancelled
   * @param pParent The parent in the window hierarchy
   * @param pTitle Title for the dialog
   * @param pPlaceholders List of the placeholders to define
   */  
  public static boolean definePlaceholders( Frame pParent,
                                            String pTitle,
                                            List pPlaceholders )
  {
    PlaceholderDefinitionDialog dialog = new PlaceholderDefinitionDialog( pParent, pTitle, pPlaceholders );
    dialog.pack();
    UIUtilities.positionDialog( dialog );
    dialog.show();
    // This is false unless ok() ran, including when the window is closed without either button.
    return dialog.mOk;
  }
}
