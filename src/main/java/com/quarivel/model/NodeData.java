/*
 * Each node links upward through parent and downward through its children list. Level is derived
 * by walking parents, so a new child needs both setParent and an add to the parent's getChildren
 * to keep the tree consistent.
 */
package com.quarivel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A node of the tree BaseTreeRecyclerAdapter shows; pid "-1" marks a root. */
public class NodeData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String pid;
	private String name;
	private String addr;
	private String power;
	private NodeData parent;
	/**
	 * Live list returned by getChildren; callers add children to it directly.
	 */
	private List<NodeData> children = new ArrayList<NodeData>();
	private boolean expand;

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public String getAddr() {
		return addr;
	}

	public String getPower() {
		return power;
	}

	public void setParent(NodeData parent) {
		this.parent = parent;
	}

	public List<NodeData> getChildren() {
		return children;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	/**
	 * Recursive depth: a node with no parent is 0, its child 1 and a grandchild 2, and the cost
	 * grows with depth.
	 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/** Number of children of this node's parent (0 for a root). */
	public int getParentChildSize() {
		return parent == null ? 0 : parent.getChildren().size();
	}
}
