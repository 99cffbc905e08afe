package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.StringListElementDef;

import org.apache.xmlbeans.SchemaType;

/**
 * An XML stringListElementDef(@http://dalrevel.com/xmlconfig). This is a complex type.
 */
public class StringListElementDefImpl extends StringItemImpl
    implements StringListElementDef {

  /**
   * Constructor.
   */
  public StringListElementDefImpl(SchemaType schemaType) {
    // All "value", "default", "regexp" and "depends" handling is inherited from StringItemImpl.
    super(schemaType);
  }
}
