package com.quarivel.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivel.model.NodeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree list over NodeData: nodes are linked by pid -> id (pid "-1" or an unknown pid is a root),
 * nodes above defaultExpandLevel start expanded, only nodes whose ancestors are all expanded are
 * shown, and a tap on a node with children expands or collapses it. Subclasses create the holders
 * and bind each visible node.
 */
public abstract class BaseTreeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected Context mContext;
	private List<NodeData> allNodes = new ArrayList<NodeData>();
	private List<NodeData> visibleNodes = new ArrayList<NodeData>();

	public BaseTreeRecyclerAdapter(RecyclerView recyclerView, Context context, List<NodeData> dataSource, int defaultExpandLevel) {
		this.mContext = context;
		if (dataSource != null)
			link(dataSource, defaultExpandLevel);
		filter();
	}

	/** layout1/layout2 are the root and child row layouts; holders are made by the subclass's onCreateViewHolder. */
	public BaseTreeRecyclerAdapter(RecyclerView recyclerView, Context context, List<NodeData> dataSource, int defaultExpandLevel,
			int layout1, int layout2) {
		this(recyclerView, context, dataSource, defaultExpandLevel);
	}

	public abstract void onBindViewHolder(NodeData node, RecyclerView.ViewHolder holder, int position);

	/** Links parents and children, then lists the nodes depth-first from the roots. */
	private void link(List<NodeData> nodes, int defaultExpandLevel) {
		List<NodeData> roots = new ArrayList<NodeData>();
		for (NodeData node : nodes) {
			NodeData parent = null;
			if (!"-1".equals(node.getPid())) {
				for (NodeData other : nodes) {
					if (other != node && other.getId() != null && other.getId().equals(node.getPid())) {
						parent = other;
						break;
					}
				}
			}
			node.setParent(parent);
			node.getChildren().clear();
			if (parent == null)
				roots.add(node);
		}
		for (NodeData node : nodes) {
			for (NodeData other : nodes) {
				if (other != node && node.getId() != null && node.getId().equals(other.getPid()))
					node.getChildren().add(other);
			}
		}
		for (NodeData root : roots)
			addTree(root, defaultExpandLevel);
	}

	private void addTree(NodeData node, int defaultExpandLevel) {
		node.setExpand(node.getLevel() < defaultExpandLevel);
		allNodes.add(node);
		for (NodeData child : node.getChildren())
			addTree(child, defaultExpandLevel);
	}

	private void filter() {
		visibleNodes.clear();
		for (NodeData node : allNodes) {
			if (isShown(node))
				visibleNodes.add(node);
		}
	}

	private boolean isShown(NodeData node) {
		for (NodeData n = parentOf(node); n != null; n = parentOf(n)) {
			if (!n.isExpand())
				return false;
		}
		return true;
	}

	private NodeData parentOf(NodeData node) {
		for (NodeData other : allNodes) {
			if (other.getChildren().contains(node))
				return other;
		}
		return null;
	}

	/** Expands or collapses the visible node at position when it has children. */
	private void expandOrCollapse(int position) {
		NodeData node = visibleNodes.get(position);
		if (node.getChildren().isEmpty())
			return;
		node.setExpand(!node.isExpand());
		filter();
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandOrCollapse(position);
			}
		});
		onBindViewHolder(visibleNodes.get(position), holder, position);
	}

	@Override
	public int getItemCount() {
		return visibleNodes.size();
	}
}
