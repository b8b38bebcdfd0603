/*
 * Wraps an array of ReportingTreeObjects as a Transferable that offers three flavors: a
 * comma-separated pathname string, a reader over that string, and the selection object itself. The
 * flavor array order must match the STRING, PLAIN_TEXT and REPORTING_SELECTION indices that
 * getTransferData reads. Escrow is a flag set by the constructor and cleared once by
 * releaseFromEscrow, with the package-private setEscrowed called on each change.
 */
package atg.ui.reporting.model;

import atg.ui.common.model.ProjectModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

/**
 * This is a simple customized Transferable that allows a list of 
 * ReportingTreeObjects to be passed between operations via the data
 * transfer APIs.
 */
public class ReportingSelection
  implements Transferable, Serializable
{
  //---------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/model/ReportingSelection.java#2 $$Change: 651448 $";

//------------------------------------------------------------------------------
static final long	serialVersionUID = -5265892352536602063L;

/**
 * Identifies the REPORTING_SELECTION flavor; receivers ask for it to get this object back and then
 * call getObjects.
 */
public
static final DataFlavor selectionFlavor =
new DataFlavor (ReportingSelection.class, "Dynamo Reporting Objects");
 
/**
 * Indices into mFlavors; reordering that array without changing these would return the wrong
 * representation.
 */
static final int                STRING = 0;
static final int                PLAIN_TEXT = 1;
static final int                REPORTING_SELECTION = 2;

DataFlavor[]            mFlavors = {
                                DataFlavor.stringFlavor,
                                DataFlavor.plainTextFlavor,
                                selectionFlavor,
                            };

boolean mEscrowed;
/**
 * Transient, so the model is not serialized and is null in a deserialized copy.
 */
transient ProjectModel	mModel;
ReportingTreeObject[] mObjects;
    
//------------------------------------------------------------------------------
/**
 * Constructor.  pObjects will be an array of ReportingTreeObjects which are being 
 * copied from a ReportingTree;
 */

public
ReportingSelection (ProjectModel pModel, ReportingTreeObject[] pObjects, boolean pEscrowed)
{
	mModel = pModel;
	mObjects = pObjects;
	mEscrowed = pEscrowed;

	// Routed through setEscrowed so that starting in escrow triggers the same call as a later
	// change would.
	if (mEscrowed)	{
		setEscrowed(true);
	}
}

//------------------------------------------------------------------------------

public synchronized
DataFlavor[] getTransferDataFlavors ()
{
    return	mFlavors;
}

//------------------------------------------------------------------------------

public
boolean isDataFlavorSupported (DataFlavor pFlavor)
{
    for (int i = 0; i < mFlavors.length; i++)
	if (pFlavor.equals (mFlavors[i]))
	    return	true;

    return	false;
}

//------------------------------------------------------------------------------

public synchronized
Object getTransferData (DataFlavor pFlavor) throws UnsupportedFlavorException, IOException
{
    // Each check compares against one fixed index, so any flavor not in mFlavors falls through to
    // UnsupportedFlavorException.
    if (pFlavor.equals (mFlavors[STRING]))
    {
	return	toString();
    }

    if (pFlavor.equals (mFlavors[PLAIN_TEXT]))
    {
	return	new StringReader(toString());
    }

    if (pFlavor.equals (mFlavors[REPORTING_SELECTION]))
    {
	return	this;
    } else {
      throw new UnsupportedFlavorException (pFlavor);
    }
}
    
//------------------------------------------------------------------------------

public
ReportingTreeObject[] getObjects()
{
	return	mObjects;
}

//------------------------------------------------------------------------------

public
boolean isEscrowed ()
{
	return	mEscrowed;
}

//------------------------------------------------------------------------------

public
void releaseFromEscrow ()
{
	// The guard makes setEscrowed(false) run at most once; a second release does nothing.
	if (mEscrowed)	{
		setEscrowed (false);
		mEscrowed = false;
	}
}

//------------------------------------------------------------------------------

void setEscrowed (boolean pSetting)
{
}

//------------------------------------------------------------------------------
/**
 * Returns the pathnames of the selected objects, separated by commas
 */

public
String toString ()
{
	StringBuffer	stb;
	
	stb = new StringBuffer();
	
	// Two objects with pathnames "/a" and "/b" give "/a,/b"; an empty array gives an empty string,
	// and a null mObjects throws NullPointerException.
	for (int i = 0; i < mObjects.length; i++)
	{
		if (i > 0)
		{
			stb.append (',');
		}
		
		stb.append (mObjects[i].getPathname());
	}
	
	return	stb.toString();
}

}
