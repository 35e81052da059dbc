/*
 * Receives the tree node that was clicked and its list position.
 */
package com.quarivel.interfaces;

import com.quarivel.model.NodeData;

public interface OnTreeNodeClickListener {
	void onClick(NodeData node, int position);
}
