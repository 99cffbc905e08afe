/*
 * Builds a small XML-like tree of named elements whose contents are strings or nested elements.
 * toString renders the tree back to markup, and parse rebuilds a tree from markup using a stack of
 * open elements. Every constructor seeds the contents with one item, so a plain new Element(name)
 * already holds an empty string before anything is added.
 */
package com.dalrevel.test;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

public class Element {
    public static final String EMPTY = "";
    public static final char BAR = '_';
    public static final char SPACE = ' ';
    public static final char TAG_C = '/';
    public static final char TAG_L = '<';
    public static final char TAG_R = '>';
    
    /**
     * Each pass finds the next tag from index, adds any text before it to the innermost open
     * element, and then either pushes a new element or closes the top one. Example: for
     * <ab><cd>x</cd></ab>, ab and cd are pushed, x joins cd, cd is popped into ab, and ab is
     * popped last and returned. Empty input returns null.
     */
    public static Element parse(String element) throws MalformedDocumentException {
        Element e = null;
        StringBuffer n;
        Stack s = new Stack();
        char c;
        int finish;
        try {
            for(int index = 0, start, length = element.length(); index < length;) {
                // A tag needs both brackets in order with at least two characters between them, so
                // <ab> passes and <a> is rejected.
                if(!((start = element.indexOf(TAG_L, finish = index)) != -1 && (finish = element.indexOf(TAG_R, index)) != -1 && finish > start && finish - start > 2)) {
                    throw new MalformedDocumentException();
                }
                // Text that appears with no open element peeks an empty stack, which ends as
                // MalformedDocumentException.
                if(start > index) {
                    ((Element)s.peek()).addContent(element.substring(index, start));
                }
                c = element.charAt(start + 1);
                // The name runs up to the first space, slash or closing bracket; any attributes
                // after it are skipped, not stored.
                if(Character.isUpperCase(c) || Character.isLowerCase(c) || c == BAR) {
                    n = new StringBuffer();
                    do {
                        n.append(c);
                        c = element.charAt(++start + 1);
                    } while(c != SPACE && c != TAG_C && c != TAG_R);
                    s.push(new Element(n.toString()));
                    index = finish + 1;
                } else if(c == TAG_C && ((Element)s.peek()).name.equals(element.substring(start+2, finish))) {
                    index = finish + 1;
                    e = (Element)s.pop();
                    if(!s.isEmpty()) {
                        ((Element)s.peek()).addContent(e);
                    }
                } else {
                    throw new MalformedDocumentException();
                }
            }
            // Any element still open at the end makes the document malformed.
            if(!s.isEmpty()) {
                throw new MalformedDocumentException();
            }
        } catch(EmptyStackException e1) {
            throw new MalformedDocumentException();
        }
        return e;
    }

    private String[] attributes;
    
    private Vector contents = new Vector();
    private String name;

    public Element(String name) {
        this(name, EMPTY);
    }

    public Element(String name, Object content) {
        this(name, content, null);
    }

    public Element(String name, Object content, String[] attributes) {
        this.name = name;
        contents.addElement(content);
        this.attributes = attributes;
    }

    public Element(String name, String[] attributes) {
        this(name, EMPTY, attributes);
    }

    public void addContent(Object content) {
        contents.addElement(content);
    }
    
    /**
     * Attributes are written verbatim, each after a space, so each entry must already be a
     * complete name=value text.
     */
    private StringBuffer attributeList() {
        StringBuffer b = new StringBuffer();
        if(attributes != null) {
            int i = 0;
            int l = attributes.length;
            while(i < l) {
                b.append(SPACE).append(attributes[i++]);
            }
            return b;
        }
        return b;
    }

    private StringBuffer close() {
        return new StringBuffer().append(TAG_L).append(TAG_C).append(name).append(TAG_R);
    }

    public StringBuffer contents() {
        StringBuffer s = new StringBuffer();
        int l = contents.size();
        for(int i = 0; i < l;) {
            s.append((contents.elementAt(i++)).toString());
        }
        return s;
    }
    
    /**
     * getBytes here uses the platform default charset.
     */
    public byte[] contentsAsBytes() {
        return contentsAsString().getBytes();
    }

    public String contentsAsString() {
        return contents().toString();
    }
    
    /**
     * Depth-first, pre-order search that returns this element or the first matching descendant, or
     * null.
     */
    public Element find(String element) {
        Element e = null;
        if(name.equals(element)) {
            return this;
        } else {
            Object o;
            for(int i = 0, n = contents.size(); i < n; i++) {
                if((o = (contents.elementAt(i))) instanceof Element) {
                    if((e = ((Element)o).find(element)) != null) {
                        break;
                    }
                }
            }
        }
        return e;
    }
    
    private StringBuffer open() {
        return new StringBuffer().append(TAG_L).append(name).append(attributeList()).append(TAG_R);
    }
    
    private StringBuffer openEmpty() {
        return new StringBuffer().append(TAG_L).append(name).append(attributeList()).append(TAG_C).append(TAG_R);
    }

    public String toString() {
        return(contents.size() > 0 ? open().append(contents()).append(close()).toString() : openEmpty().toString());
    }
}
