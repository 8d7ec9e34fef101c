package com.norletra.core.scene;

import java.util.ArrayList;
import java.util.Vector;

/**
 * An ordered group of nodes, drawn first to last.
 */
public class Scene {
	private Vector<SceneNode> mNodes = new Vector<SceneNode>();

	public void addNode(SceneNode node) {
		mNodes.add(node);
	}

	public Vector<SceneNode> getNodes() {
		return mNodes;
	}

	public int getSize() {
		return mNodes.size();
	}

	/**
	 * True when every node is done, and for an empty scene.
	 */
	public boolean areNodesDone() {
		for (SceneNode node : mNodes) {
			if (!node.isDone()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Updates every node, then drops the nodes that set finish.
	 */
	public void update() {
		for (SceneNode node : new ArrayList<SceneNode>(mNodes)) {
			node.update();
		}
		for (int i = mNodes.size() - 1; i >= 0; i--) {
			if (mNodes.get(i).isFinish()) {
				mNodes.remove(i);
			}
		}
	}

	public void render() {
		for (SceneNode node : new ArrayList<SceneNode>(mNodes)) {
			node.render();
		}
	}
}
