package net.jalsaza.math;

/**
 * Tree node. Children form a doubly linked list headed by _nodes, and each child's _parent points
 * back here. _level is the depth, one more than the parent's.
 */
public class PNode {
	
	private static final String TAG = "PNode";

	
	// Members
	private PNode _nodes = null;
	private PNode _parent = null;
	private PNode _next = null;
	private PNode _prev = null;
	private String _label = "";
	private int _tag = 0;
	private int _level = 0;
	private Object _data = null;
	private PTree _owner;
    	
    // Methods
    public PNode() {
    }
    
    public PNode(String p) {
    	_label = p;
    }

    /**
     * Copies owner and depth from Parent but does not add this node to Parent's child list;
     * addChild does that.
     */
    public PNode(PNode Parent) {
    	_parent = Parent;
        if (_parent != null){
    	   _owner = _parent._owner;
    	   _level = _parent._level + 1;
        }
    }
    
    public PNode(PTree Owner, PNode Parent){
    	_owner = Owner;
    	_parent = Parent;
    	if (_parent != null)
    		_level = _parent._level + 1;
    }
    
    public PTree getOwner() { return _owner; }
    public PNode getParent(){ return _parent; }
    public PNode getPrev(){ return _prev; }
    public PNode getNext(){ return _next; }
    public PNode getChildren(){ return _nodes; }
    public int getLevel(){ return _level; }
    public String getLabel(){ return _label; }
    public int getTag(){ return _tag; }
    public Object getData(){ return _data; }
    public void setLabel(String Label){ _label = Label; }
    
    public void setData(Object Data){ _data = Data; }
    public void setTag(int Tag){ _tag = Tag; }
    
    public void print2Log(int Level){
    	// recursively print out the node and its children
    	String p = "";
    	// Indent is 3*Level+1 spaces, so Level 2 prints 7 spaces.
    	for (int j = 0; j < (Level * 3) + 1; j++){
    		p += " ";
    	}
    	p += String.format("[%s];Tag=%d;Level=%d", _label, _tag, Level);
    	atomUtils.logDebug(TAG, p);
    	PNode n = getFirstChild();
    	while (n != null){
    		n.print2Log(Level+1);
    		n = n.getNext();
    	}
    }
    
    // deletes the node and all its children
    public void delete(){
    	// Deletes the whole subtree but leaves this node linked in its parent's list; deleteChild
    	// unlinks it first.
    	if (_nodes != null){
    		PNode n = _nodes;
    		PNode x = null;
    		while (n != null){
    			// Saved before recursing because delete() clears n._next.
    			x = n._next;
    			n.delete();
    			n = x;
    		}
    	}
    	_data = null;
    	_label = null;
    	_next = null;
    	_prev = null;
    	_owner = null;
    	_parent = null;
    }
    
    public static void delete(PNode node){
    	if (node != null){
    		node.delete();
    	}
    }
    
    
    // detaches the list of child nodes
    public PNode detachNodes(){
    	// return the head of the list of children and clear the reference to nodes
    	PNode n = _nodes;
    	
    	PNode p = _nodes;
    	String s = "";
    	while (p != null){
    		s += "[" + p._label + "]";
    		p = p._next;
    	}
    	atomUtils.logDebug(TAG, "detachNodes(): " + s);

    	_nodes = null;
    	return n; 
    }

    // returns true if this node has any children
    public boolean hasChildren(){
    	return (_nodes != null);
    }
    
    // returns the first child in the list of child nodes
    public PNode getFirstChild(){
    	return _nodes;
    }
    
    
    /**
     * Returns null unless node's parent is this node.
     */
    public PNode getNextChild(PNode node){
		PNode p = null;
		if (node != null){
			// verify that 'node' is in fact a child
			if (node._parent == this){
				p = node._next;
			}
		}
		return p;
    }

    public PNode getPrevChild(PNode node){
		PNode p = null;
		if (node != null){
			// verify that 'node' is in fact a child
			if (node._parent == this){
				p = node._prev;
			}
		}
		return p;
    }
        
    public PNode getLastChild(){
    	PNode p = _nodes;
    	if (p != null){
			while (p._next != null){
				p = p._next;
			}
    	}
    	return p;
    }

    public PNode getFirstSibling(){
    	PNode p = this;
    	while (p._prev != null){
    		p = p._prev;
    	}
    	return p;
    }

    
    public PNode getLastSibling() {
    	PNode p = this;
    	while (p._next != null){
    		p = p._next;
    	}
    	return p;
    }

    // add a node to the end of the node list
    public void addChild(PNode node){
        if (node != null) {        	
            if (_nodes == null) {
                // first node in the linked list
                _nodes = node;
                node._next = null;
                node._prev = null;
            } else {
            	// get the last child and append to the tail of the list
            	PNode p = getLastChild();
                
                node._prev = p;
                node._next = null;
                if (p!=null)
                    p._next = node;
            }
            node._parent = this;
            node._owner = _owner;
            node._level = _level + 1;
            node.adoptChildren();
       	}
     }

    // carries this node's owner and the depth below it down the whole subtree
    private void adoptChildren(){
    	for (PNode c = _nodes; c != null; c = c._next){
    		c._owner = _owner;
    		c._level = _level + 1;
    		c.adoptChildren();
    	}
    }

    // Insert the NewNode (and all its following siblings) before the NodeBelow item
    // and connect the NewNode to the NodeAbove (if non-null).
    // If NodeAbove is null then NewNode becomes the first child of NodeBelow's parent

    public static void insertChildBefore(PNode NewNode, PNode NodeBelow){
    	if ((NewNode == null) || (NodeBelow == null)){
    		return;
    	}
    	PNode NodeAbove = NodeBelow._prev;
    	PNode NewLast = NewNode.getLastSibling();
    	
    	// link the new node to the existing node list
    	NewLast._next = NodeBelow;
    	NodeBelow._prev = NewLast;
    	
    	// set the parent and owner tree of all the new nodes
    	PNode p = NewNode;
    	while (p != NodeBelow){
    		p._parent = NodeBelow._parent;
    		p._owner = NodeBelow._owner;
    		p._level = NodeBelow._level;
    		p.adoptChildren();
    		p = p._next;
    	}
    	
    	// link the new node to the NodeAbove (if any)
    	// first cover the possibility that NodeBelow is the first child of the parent
    	NewNode._prev = NodeAbove;
    	if (NodeAbove != null){
    		NodeAbove._next = NewNode;
    	} 
    	else {
    		NodeBelow._parent._nodes = NewNode;
    	}
    }

    // Insert the NewNode (and all its following siblings) after the NodeAbove item
    // and connect the NewNode to the NodeBelow (if non-null).

    public static void insertChildAfter(PNode NewNode, PNode NodeAbove){
    	if ((NewNode == null) || (NodeAbove == null)){
    		return;
    	}
    	PNode NodeBelow = NodeAbove._next;
    	PNode NewLast = NewNode.getLastSibling();
    	
    	// link the new node to the existing node list
    	NewNode._prev = NodeAbove;
    	NodeAbove._next = NewNode;
    	NewLast._next = NodeBelow;
    	
    	// connect to the NodeBelow if it is not null
    	if (NodeBelow != null){
    		NodeBelow._prev = NewLast;
    	}
    	
    	// set the parent and owner tree of all the new nodes
    	String s = "";
    	PNode p = NewNode;
    	while (p != NodeBelow){
    		s += "[" + p._label + "]";
    		p._parent = NodeAbove._parent;
    		p._owner = NodeAbove._owner;
    		p._level = NodeAbove._level;
    		p.adoptChildren();
    		p = p._next;
    	}
    	atomUtils.logDebug(TAG, "insertChildAfter( [" + NewNode._label + "], [" + NodeAbove._label + "] ): nodes=" + s);
    }
    
    // attaches a new parent node for an existing node
    public static void reparentNode(PNode Node, PNode NewParent){
    	if ((Node == null) || (NewParent == null)){
    		return;
    	}
    	// both nodes must be from the same tree
    	if (Node._owner != NewParent._owner){
    		return;
    	}
        // first get rid of all the children of the new parent node
    	PNode p = NewParent._nodes;
    	PNode n = null;
    	while (p != null) {
    		n = p._next;
    		p.delete();
    		p = n;
    	}
    	// Node is unlinked from its old list, so its siblings stay behind there
    	NewParent._nodes = null;
    	Node.moveTo(NewParent);
    }
    
    
    public void deleteChild(PNode node)
    {
    	if (node == null) return;
    	// verify this is a child of the current node
    	if (node._parent == this){
    		PNode prev = null;
    		PNode next = null;
    		prev = node._prev;
    		next = node._next;
    		// Unlinked before delete(), because delete() clears the node's own _prev and _next.
    		if (next != null){
    			next._prev = prev;
    		}
    		if (prev != null){
    			prev._next = next;
    		}
    		if (_nodes == node){
    			_nodes = next;
    		}
    		delete(node);
    	}
    }
  
    
    public int count(){
        int j = 0;
        PNode p = _nodes;
        while (p != null) {
        	j++;
        	p = p._next;
        }
        return j;
    }
    
    /**
     * Counts descendants only, excluding this node. Two children that each have one child give 4.
     */
    public int countAll() {
        int j = 0;
        PNode p = _nodes;
        while (p!=null) {
            j++;
            j += p.countAll();
            p = p._next;
        }
        return j;
    }
    

    // move this node (and subtree) to another node
    public void moveTo(PNode node) {
    	if (node == null) return;
    	
    	PNode prev = _prev;
    	PNode next = _next;
    	if (next != null){
    		next._prev = prev;
    	}
    	if (prev != null){
    		prev._next = next;
    	}
    	if ((_parent != null) && (_parent._nodes == this)){
    		_parent._nodes = next;
    	}
    	node.addChild(this);
    }

    // move the children of this node to a new parent node
    public void moveChildrenTo(PNode NewParent){
    	if ((NewParent == null) || (_nodes == null)){
    		return;
    	}
    	PNode p = _nodes;
    	PNode n = null;
    	while (p != null){
    		// Saved before moveTo because addChild overwrites p._next.
    		n = p._next;
    		p.moveTo(NewParent);
    		p = n;
    	}
    }
    
}
