/*
 * Holds objects in first-in, first-out order in a Vector, with every method synchronized on the
 * queue.
 */
package com.elrorio.util;

import java.util.Enumeration;
import java.util.Vector;

public class MessageQueue {
    private Vector items;

    public MessageQueue() {
        items = new Vector();
    }

    public synchronized void push(Object item) {
        items.addElement(item);
        // Wakes one thread, if any, that is waiting on this queue's monitor.
        notify();
    }

    public synchronized Object pop() {
        // pop never waits: an empty queue gives null.
        if (items.size() != 0) {
            Object item = items.firstElement();
            items.removeElementAt(0);
            return item;
        } else {
            return null;
        }
    }

    public synchronized Enumeration drain() {
        Vector v = (Vector) items.clone();
        items.removeAllElements();
        return v.elements();
    }

}
