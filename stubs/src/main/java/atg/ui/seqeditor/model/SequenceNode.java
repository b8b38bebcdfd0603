// Stand-in for the client framework's SequenceNode: an element made of a sequence of sub-elements.
package atg.ui.seqeditor.model;

public class SequenceNode extends SequenceableNodeImpl {
}
