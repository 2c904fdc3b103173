/*
 * Yields its constructor argument once, through either the Iterator or the Enumeration methods;
 * next clears the stored value, so hasNext then turns false.
 */
package com.lenovo.lps.hds.shared.util.collection;

import java.util.Enumeration;
import java.util.Iterator;

/** An Iterator (or Enumeration) that returns a single value.
 */
public class SingleValueIterator implements Iterator, Enumeration {
    Object value = null;
    
    public SingleValueIterator(Object o) { value = o; }
    
    /**
     * A null argument gives an empty iterator.
     */
    public boolean hasNext() { return value != null; }
    public Object next() { 
        Object rval = value;
        value = null;
        return rval;
    }
    public void remove() {}

    public boolean hasMoreElements() { return hasNext(); }
    public Object nextElement() { return next(); }
}
