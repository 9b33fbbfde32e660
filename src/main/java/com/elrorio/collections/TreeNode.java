package com.elrorio.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Tree where each node can have an arbitrary number of child nodes, and every node's value must be unique.
 *
 * @param <T> value type
 */
public class TreeNode<T> {

    /**
     * Create a new tree node instance having specified value.
     *
     * @param value value to associate with the node
     * @param <T>   value type
     * @return new tree node instance
     */
    public static <T> TreeNode<T> create(T value) {
        return new TreeNode<T>(value, null, new LinkedList<TreeNode<T>>(), new HashMap<T, TreeNode<T>>());
    }

    private final T value;
    private TreeNode<T> parent;
    private final List<TreeNode<T>> children;
    private final Map<T, TreeNode<T>> index;
    private static final String[] LABELS;

    // decodes the texts used by toString()
    static {
        String[] labels = new String[2];
        String[] encoded = {"", ""};
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 98;
                        break;
                    default:
                        key = 51;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            labels[n] = new String(chars).intern();
        }
        LABELS = labels;
    }

    private TreeNode(T value, TreeNode<T> parent, List<TreeNode<T>> children, Map<T, TreeNode<T>> index) {

        this.value = value;
        this.parent = parent;
        this.children = children;
        this.index = index;

        this.index.put(this.value, this);
    }

    /**
     * Get the associated with node value.
     *
     * @return node value
     */
    public T getValue() {
        return value;
    }

    /**
     * Get the parent node.
     *
     * @return parent node or null if there was no parent
     */
    public TreeNode<T> getParent() {
        return parent;
    }

    /**
     * Insert a parent node above this node and return the newly inserted node.
     *
     * @param value value to associate with the inserted node
     * @return new inserted node
     */
    public TreeNode<T> insertParent(T value) {

        TreeNode<T> parentNode = newNode(value, parent);
        if (parent != null) {
            parent.children.set(parent.children.indexOf(this), parentNode);
        }

        parentNode.children.add(this);
        parent = parentNode;

        return parentNode;
    }

    /**
     * Get all the node children.
     *
     * @return collection of child nodes
     */
    public Collection<TreeNode<T>> getChildren() {
        return children;
    }

    /**
     * Find node having specified value. Runs in O(1).
     *
     * @param value value to match
     * @return matching node or null if there was no such node
     */
    public TreeNode<T> find(T value) {
        return index.get(value);
    }

    /**
     * Add a new child node to the node and return the added node.
     *
     * @param value value to associate with the new child node
     * @return newly added child node
     */
    public TreeNode<T> addChild(T value) {

        TreeNode<T> child = newNode(value, this);
        children.add(child);

        return child;
    }

    /**
     * Put a child under specified leaf node. If there was no leaf node having specified value, create it.
     *
     * @param leafValue  value of parent node to put under
     * @param childValue value of child to add
     */
    public void put(T leafValue, T childValue) {

        if (CollectionUtils.state == 0) {
            if (index.containsKey(leafValue)) {
                index.get(leafValue).addChild(childValue);
                return;
            }

            addChild(leafValue).addChild(childValue);
        }
    }

    /**
     * Find all child values of a node having specified value.
     *
     * @param value value to match against
     * @return collection of child values
     */
    public Collection<T> childValues(T value) {

        int state = CollectionUtils.state;
        TreeNode<T> node = find(value);

        if (node == null) return Collections.emptyList();

        Collection<T> result = new ArrayList<T>(node.children.size());
        for (TreeNode<T> child : node.children) {
            if (state != 0) {
                return result;
            }

            result.add(child.value);
        }
        return result;
    }

    @Override
    public String toString() {
        return LABELS[1] + value + LABELS[0] + children + '}';
    }

    protected TreeNode<T> newNode(T value, TreeNode<T> parent) {
        return new TreeNode<T>(value, parent, new LinkedList<TreeNode<T>>(), index);
    }
}
