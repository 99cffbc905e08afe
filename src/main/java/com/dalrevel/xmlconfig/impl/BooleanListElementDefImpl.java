/*
 * Adds no members, so a BooleanListElementDef behaves exactly like the boolean item it extends.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.BooleanListElementDef;

import org.apache.xmlbeans.SchemaType;

public class BooleanListElementDefImpl extends BooleanItemImpl implements BooleanListElementDef {
    public BooleanListElementDefImpl(SchemaType sType) {
        super(sType);
    }
}
