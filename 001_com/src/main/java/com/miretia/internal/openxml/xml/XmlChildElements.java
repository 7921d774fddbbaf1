/*
 * Walks the element children of a DOM element, skipping text, comments and other node kinds, and
 * wraps each one in a new XmlElement.
 */
package com.miretia.internal.openxml.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The child elements of an element.
 */
public final class XmlChildElements {

    private final Element parent;

    XmlChildElements(Element parent) {
        this.parent = parent;
    }

    public Iterator<XmlElement> iterator() {
        return new Iterator<XmlElement>() {
            // Holds the next element node, or null once the walk is done; it is computed in
            // advance so hasNext needs no lookup.
            private Node next = skip(parent.getFirstChild());

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public XmlElement next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                Node current = next;
                next = skip(current.getNextSibling());
                return new XmlElement((Element) current);
            }
        };
    }

    /**
     * Returns the node itself if it is an element, else its first following element sibling, or
     * null.
     */
    private static Node skip(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return node;
    }
}
