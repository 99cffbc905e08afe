package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.StringListElement;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlString;

/**
 * An XML stringListElement(@http://dalrevel.com/xmlconfig). This is a complex type.
 */
public class StringListElementImpl extends ItemBaseImpl implements StringListElement {

  /**
   * The element name is namespace-qualified but the attribute uses the empty namespace, so
   * "readonly" must appear without a prefix to be found here.
   */
  private static final QName VALUE$0 = new QName("http://dalrevel.com/xmlconfig", "value");
  private static final QName READONLY$2 = new QName("", "readonly");

  /**
   * Constructor.
   */
  public StringListElementImpl(SchemaType schemaType) {
    super(schemaType);
  }

  /**
   * Gets the "value" element.
   */
  @Override
  public String getValue() {
    synchronized (monitor()) {
      check_orphaned();
      SimpleValue target = null;
      target = (SimpleValue) get_store().find_element_user(VALUE$0, 0);
      // Absent "value" returns null; isSetValue tells that apart from an empty element, which
      // returns "".
      if (target == null) {
        return null;
      }
      return target.getStringValue();
    }
  }

  /**
   * Gets (as xml) the "value" element.
   */
  @Override
  public XmlString xgetValue() {
    synchronized (monitor()) {
      check_orphaned();
      XmlString target = null;
      target = (XmlString) get_store().find_element_user(VALUE$0, 0);
      return target;
    }
  }

  /**
   * True if has "value" element.
   */
  @Override
  public boolean isSetValue() {
    synchronized (monitor()) {
      check_orphaned();
      return get_store().count_elements(VALUE$0) != 0;
    }
  }

  /**
   * Sets the "value" element.
   */
  @Override
  public void setValue(String value) {
    synchronized (monitor()) {
      check_orphaned();
      SimpleValue target = null;
      target = (SimpleValue) get_store().find_element_user(VALUE$0, 0);
      if (target == null) {
        // The child is created only when none exists, so repeated sets rewrite one element instead
        // of appending.
        target = (SimpleValue) get_store().add_element_user(VALUE$0);
      }
      target.setStringValue(value);
    }
  }

  /**
   * Sets (as xml) the "value" element.
   */
  @Override
  public void xsetValue(XmlString value) {
    synchronized (monitor()) {
      check_orphaned();
      XmlString target = null;
      target = (XmlString) get_store().find_element_user(VALUE$0, 0);
      if (target == null) {
        target = (XmlString) get_store().add_element_user(VALUE$0);
      }
      target.set(value);
    }
  }

  /**
   * Unsets the "value" element.
   */
  @Override
  public void unsetValue() {
    synchronized (monitor()) {
      check_orphaned();
      get_store().remove_element(VALUE$0, 0);
    }
  }

  /**
   * Gets the "readonly" attribute.
   */
  @Override
  public boolean getReadonly() {
    synchronized (monitor()) {
      check_orphaned();
      SimpleValue target = null;
      target = (SimpleValue) get_store().find_attribute_user(READONLY$2);
      // A missing attribute reads as false, so false alone cannot tell readonly="false" from no
      // attribute; isSetReadonly makes that distinction.
      if (target == null) {
        return false;
      }
      return target.getBooleanValue();
    }
  }

  /**
   * Gets (as xml) the "readonly" attribute.
   */
  @Override
  public XmlBoolean xgetReadonly() {
    synchronized (monitor()) {
      check_orphaned();
      XmlBoolean target = null;
      target = (XmlBoolean) get_store().find_attribute_user(READONLY$2);
      return target;
    }
  }

  /**
   * True if has "readonly" attribute.
   */
  @Override
  public boolean isSetReadonly() {
    synchronized (monitor()) {
      check_orphaned();
      // An attribute occurs at most once per element, so a non-null lookup is the whole presence
      // test, unlike the element count used for "value".
      return get_store().find_attribute_user(READONLY$2) != null;
    }
  }

  /**
   * Sets the "readonly" attribute.
   */
  @Override
  public void setReadonly(boolean readonly) {
    synchronized (monitor()) {
      check_orphaned();
      SimpleValue target = null;
      target = (SimpleValue) get_store().find_attribute_user(READONLY$2);
      if (target == null) {
        // The first call adds the attribute and later calls overwrite it: setReadonly(true) then
        // setReadonly(false) leaves readonly="false" rather than removing it.
        target = (SimpleValue) get_store().add_attribute_user(READONLY$2);
      }
      target.setBooleanValue(readonly);
    }
  }

  /**
   * Sets (as xml) the "readonly" attribute.
   */
  @Override
  public void xsetReadonly(XmlBoolean readonly) {
    synchronized (monitor()) {
      check_orphaned();
      XmlBoolean target = null;
      target = (XmlBoolean) get_store().find_attribute_user(READONLY$2);
      if (target == null) {
        target = (XmlBoolean) get_store().add_attribute_user(READONLY$2);
      }
      target.set(readonly);
    }
  }

  /**
   * Unsets the "readonly" attribute.
   */
  @Override
  public void unsetReadonly() {
    synchronized (monitor()) {
      check_orphaned();
      // After removal, getReadonly falls back to false and isSetReadonly returns false.
      get_store().remove_attribute(READONLY$2);
    }
  }
}
