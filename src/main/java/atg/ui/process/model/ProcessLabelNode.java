package atg.ui.process.model;

import atg.ui.process.common.ProcessResources;
import atg.ui.seqeditor.model.SequenceableNodeImpl;

/**
 * A label in the process map (a "label" element): a place that jumps go to; it does nothing itself.
 */
public class ProcessLabelNode extends SequenceableNodeImpl
{
	public static final String LABEL_TEXT = ProcessResources.getString("labelText");

	public String toString() {
		return LABEL_TEXT;
	}
}
