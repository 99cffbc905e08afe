package com.dalrevel.xmlconfig.impl;

import org.apache.xmlbeans.SchemaType;

/**
 * An XML StringListElement(@http://dalrevel.com/xmlconfig).
 *
 * This is a complex type.
 */
public class StringListElementImpl extends ItemBaseImpl implements com.dalrevel.xmlconfig.StringListElement {

  /**
   * Only the first "value" child is ever read or written through this name.
   */
  private static final javax.xml.namespace.QName VALUE$0 = new javax.xml.namespace.QName("http://dalrevel.com/xmlconfig", "value");

  /**
   * Constructor for the impl class.
   */
  public StringListElementImpl(SchemaType sType) {
    super(sType);
  }

  /**
   * Gets the "value" element
   *
   * @return The value of the value.
   */
  public java.lang.String getValue() {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.SimpleValue target = null;
      target = (org.apache.xmlbeans.SimpleValue) get_store().find_element_user(VALUE$0, 0);
      // An absent element gives null rather than an exception, so null means unset, not empty
      // text.
      if (target == null) {
        return null;
      }
      return target.getStringValue();
    }
  }

  /**
   * Gets (as xml) the "value" element
   *
   * @return The value of the value.
   */
  public org.apache.xmlbeans.XmlString xgetValue() {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.XmlString target = null;
      target = (org.apache.xmlbeans.XmlString) get_store().find_element_user(VALUE$0, 0);
      // Also null when the element is unset.
      return target;
    }
  }

  /**
   * True if has "value" element
   */
  public boolean isSetValue() {
    synchronized (monitor()) {
      check_orphaned();
      // Tests existence only: an empty "value" element still counts as set.
      return get_store().count_elements(VALUE$0) != 0;
    }
  }

  /**
   * Sets the "value" element
   */
  public void setValue(java.lang.String value) {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.SimpleValue target = null;
      target = (org.apache.xmlbeans.SimpleValue) get_store().find_element_user(VALUE$0, 0);
      // The element is created on the first write, so setValue also works when the value is unset.
      if (target == null) {
        target = (org.apache.xmlbeans.SimpleValue) get_store().add_element_user(VALUE$0);
      }
      target.setStringValue(value);
    }
  }

  /**
   * Sets (as xml) the "value" element
   */
  public void xsetValue(org.apache.xmlbeans.XmlString value) {
    synchronized (monitor()) {
      check_orphaned();
      org.apache.xmlbeans.XmlString target = null;
      target = (org.apache.xmlbeans.XmlString) get_store().find_element_user(VALUE$0, 0);
      // Creates the element when missing, then copies the given value's contents into it.
      if (target == null) {
        target = (org.apache.xmlbeans.XmlString) get_store().add_element_user(VALUE$0);
      }
      target.set(value);
    }
  }

  /**
   * Unsets the "value" element
   */
  public void unsetValue() {
    synchronized (monitor()) {
      check_orphaned();
      // Removes only the first "value" element.
      get_store().remove_element(VALUE$0, 0);
    }
  }
}
