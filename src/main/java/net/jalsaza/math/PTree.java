/*
 * Holds a tree of PNode objects under a root labelled with a backslash, which the tree builds by
 * passing itself to PNode's constructor; clear deletes that root and builds a fresh one the same
 * way. Adding with a null parent attaches to the root. Child lookup and insertion act only on
 * nodes whose getOwner returns this tree.
 */
package net.jalsaza.math;

public class PTree {
	private static final String TAG = "PTree";
	
	private PNode _root = null; 
	
	public PTree() {
		_root = new PNode(this,null);
		_root.setLabel("\\");
	}

	public PNode getRoot() {
		return _root;
	}

	public void clear() {
		PNode.delete(_root);
		_root = new PNode(this,null);
		_root.setLabel("\\");
	}

	public void addNode(PNode Node, PNode Parent) {
		if (Node != null) {
			if (Parent == null) 
				_root.addChild(Node);
			else
				Parent.addChild(Node); 
		}
	}

	public PNode getFirstChild(PNode Node) {
		PNode p = null;
		if (Node != null) {
			// A node from another tree yields null.
			if (Node.getOwner() == this)
				p = Node.getFirstChild();
		} else {
			// A null node stands for the root.
			p = _root.getFirstChild();
		}
		return p;
	}

	public void insertNodeBefore(PNode NewNode, PNode NodeBelow) {
		if (NodeBelow.getOwner() == this)
			PNode.insertChildBefore(NewNode, NodeBelow);
	}
	
	public void insertNodeAfter(PNode NewNode, PNode NodeAbove) {
		if (NodeAbove.getOwner() == this)
			PNode.insertChildAfter(NewNode, NodeAbove);
	}
	
	public void print2Log() {
		if (_root != null) {
			atomUtils.logDebug(TAG, "Printing tree to the log...");
			_root.print2Log(0);
		}
	}

}
