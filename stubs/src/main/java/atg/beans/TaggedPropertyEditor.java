// Stand-in for the host's property editor offering a fixed set of tags.
package atg.beans;

import java.beans.PropertyEditorSupport;

public class TaggedPropertyEditor extends PropertyEditorSupport {
}
