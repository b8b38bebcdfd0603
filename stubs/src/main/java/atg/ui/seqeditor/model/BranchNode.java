// Stand-in for the client framework's BranchNode: a sequence of elements (a branch of a fork, a segment).
package atg.ui.seqeditor.model;

public class BranchNode extends SequenceableNodeImpl {
}
