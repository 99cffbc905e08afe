package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.LongListElementDef;

import org.apache.xmlbeans.SchemaType;

/**
 * Definition of the elements of a long list; behaves as a long item.
 */
public class LongListElementDefImpl extends LongItemImpl implements LongListElementDef {
    /**
     * All accessors come from LongItemImpl, and this class adds no state.
     */
    public LongListElementDefImpl(SchemaType sType) {
        super(sType);
    }
}
