/*
 * Gives typed read and write access to one XML group element held in an XMLBeans store. The
 * element has six repeating child kinds (boolean, long, string, secret, list, choice) and an
 * optional "generated" boolean attribute. Every accessor locks the store's monitor, calls
 * check_orphaned, then passes the matching qualified name to get_store(), so children are found by
 * name and by position among same-named siblings. Array getters copy the matches into a new typed
 * array, and indexed accessors turn a missing match into IndexOutOfBoundsException. Attribute
 * accessors treat an absent attribute as false and create it on first set.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.BooleanItem;
import com.dalrevel.xmlconfig.Choice;
import com.dalrevel.xmlconfig.Group;
import com.dalrevel.xmlconfig.LongItem;
import com.dalrevel.xmlconfig.SecretItem;
import com.dalrevel.xmlconfig.StringItem;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;

/**
 * Each child kind has the same eight operations, differing only in the QName passed to the store
 * and the cast applied to its result.
 */
public class GroupImpl extends ItemBaseImpl implements Group {

	/**
	 * The six child element names share one namespace, so an element with the same local name in
	 * another namespace is not matched.
	 */
	private static final QName BOOLEAN_QNAME = new QName("http://dalrevel.com/xmlconfig", "boolean");
	private static final QName LONG_QNAME = new QName("http://dalrevel.com/xmlconfig", "long");
	private static final QName STRING_QNAME = new QName("http://dalrevel.com/xmlconfig", "string");
	private static final QName SECRET_QNAME = new QName("http://dalrevel.com/xmlconfig", "secret");
	private static final QName LIST_QNAME = new QName("http://dalrevel.com/xmlconfig", "list");
	private static final QName CHOICE_QNAME = new QName("http://dalrevel.com/xmlconfig", "choice");
	/**
	 * The attribute name has an empty namespace, so it matches an unprefixed generated attribute
	 * on the group element.
	 */
	private static final QName GENERATED_QNAME = new QName("", "generated");

	/**
	 * The schema type goes to the base class unchanged; this class has no state of its own beyond
	 * the static names.
	 */
	public GroupImpl(SchemaType schemaType) {
		super(schemaType);
	}

	public BooleanItem[] getBooleanArray() {
		// Holding the monitor for the whole body keeps a lookup and the action that follows it
		// from interleaving with another accessor on the same store.
		synchronized (monitor()) {
			// check_orphaned runs first in every accessor, before get_store() is touched.
			check_orphaned();
			List targetList = new ArrayList();
			// The store appends every boolean child it finds to targetList, so the list is empty
			// when the group has none.
			get_store().find_all_element_users(BOOLEAN_QNAME, targetList);
			BooleanItem[] result = new BooleanItem[targetList.size()];
			// Because the array is presized to the list's size, toArray fills it in place; with no
			// boolean children the result is a zero-length array rather than null.
			targetList.toArray(result);
			return result;
		}
	}

	public BooleanItem getBooleanArray(int index) {
		synchronized (monitor()) {
			check_orphaned();
			BooleanItem target = null;
			// A null result means no boolean child exists at that position; with three boolean
			// children, indexes 0 to 2 resolve and index 3 reaches the exception below.
			target = (BooleanItem)get_store().find_element_user(BOOLEAN_QNAME, index);
			if (target == null) {
				throw new IndexOutOfBoundsException();
			}
			return target;
		}
	}

	public int sizeOfBooleanArray() {
		synchronized (monitor()) {
			check_orphaned();
			// Only children named BOOLEAN_QNAME are counted, so the count matches the array length
			// from getBooleanArray taken under the same lock.
			return get_store().count_elements(BOOLEAN_QNAME);
		}
	}

	public void setBooleanArray(BooleanItem[] booleanArray) {
		synchronized (monitor()) {
			check_orphaned();
			// Replacing the whole boolean sequence is handed to arraySetterHelper, keyed by
			// BOOLEAN_QNAME.
			arraySetterHelper(booleanArray, BOOLEAN_QNAME);
		}
	}

	public void setBooleanArray(int index, BooleanItem boolean1) {
		synchronized (monitor()) {
			check_orphaned();
			BooleanItem target = null;
			// The existing child at index must already exist; this method never grows the
			// sequence, so use insertNewBoolean or addNewBoolean first.
			target = (BooleanItem)get_store().find_element_user(BOOLEAN_QNAME, index);
			if (target == null) {
				throw new IndexOutOfBoundsException();
			}
			// set copies boolean1's content into the element already in the document, so the
			// element keeps its position instead of being swapped for the argument.
			target.set(boolean1);
		}
	}

	public BooleanItem insertNewBoolean(int index) {
		synchronized (monitor()) {
			check_orphaned();
			BooleanItem target = null;
			// The new empty element is placed at index among boolean siblings and returned so the
			// caller can fill it in.
			target = (BooleanItem)get_store().insert_element_user(BOOLEAN_QNAME, index);
			return target;
		}
	}

	public BooleanItem addNewBoolean() {
		synchronized (monitor()) {
			check_orphaned();
			BooleanItem target = null;
			// add_element_user places the new boolean child after the existing ones; its value is
			// unset until the caller sets it.
			target = (BooleanItem)get_store().add_element_user(BOOLEAN_QNAME);
			return target;
		}
	}

	public void removeBoolean(int index) {
		synchronized (monitor()) {
			check_orphaned();
			// Later boolean children shift down by one, so removing in a loop by ascending index
			// skips elements.
			get_store().remove_element(BOOLEAN_QNAME, index);
		}
	}

	public LongItem[] getLongArray() {
		synchronized (monitor()) {
			check_orphaned();
			List targetList = new ArrayList();
			// Same pattern as getBooleanArray, selecting only children named LONG_QNAME.
			get_store().find_all_element_users(LONG_QNAME, targetList);
			LongItem[] result = new LongItem[targetList.size()];
			targetList.toArray(result);
			return result;
		}
	}

	public LongItem getLongArray(int index) {
		synchronized (monitor()) {
			check_orphaned();
			LongItem target = null;
			// As with booleans, a null lookup means the index is at or past sizeOfLongArray().
			target = (LongItem)get_store().find_element_user(LONG_QNAME, index);
			if (target == null) {
				throw new IndexOutOfBoundsException();
			}
			return target;
		}
	}

	public int sizeOfLongArray() {
		synchronized (monitor()) {
			check_orphaned();
			return get_store().count_elements(LONG_QNAME);
		}
	}

	public void setLongArray(LongItem[] longArray) {
		synchronized (monitor()) {
			check_orphaned();
			arraySetterHelper(longArray, LONG_QNAME);
		}
	}

	public void setLongArray(int index, LongItem long1) {
		synchronized (monitor()) {
			check_orphaned();
			LongItem target = null;
			target = (LongItem)get_store().find_element_user(LONG_QNAME, index);
			if (target == null) {
				throw new IndexOutOfBoundsException();
			}
			// The value is copied into the existing long element rather than replacing the node.
			target.set(long1);
		}
	}

	public LongItem insertNewLong(int index) {
		synchronized (monitor()) {
			check_orphaned();
			LongItem target = null;
			// Inserts an empty long child at index among its same-named siblings.
			target = (LongItem)get_store().insert_element_user(LONG_QNAME, index);
			return target;
		}
	}

	public LongItem addNewLong() {
		synchronized (monitor()) {
			check_orphaned();
			LongItem target = null;
			target = (LongItem)get_store().add_element_user(LONG_QNAME);
			return target;
		}
	}

	public void removeLong(int index) {
		synchronized (monitor()) {
			check_orphaned();
			// Removal shifts the indexes of the long children after it.
			get_store().remove_element(LONG_QNAME, index);
		}
	}

	public StringItem[] getStringArray() {
		synchronized (monitor()) {
			check_orphaned();
			List targetList = new ArrayList();
			// Collects string children only; other child kinds in the group are ignored.
			get_store().find_all_element_users(STRING_QNAME, targetList);
			StringItem[] result = new StringItem[targetList.size()];
			targetList.toArray(result);
			return result;
		}
	}

	public StringItem getStringArray(int index) {
		synchronized (monitor()) {
			check_orphaned();
			StringItem target = null;
			// A null lookup means no string child at this position, reported as
			// IndexOutOfBoundsException.
			target = (StringItem)get_store().find_element_user(STRING_QNAME, index);
			if (target == null) {
				throw new IndexOutOfBoundsException();
			}
			return target;
		}
	}

	public int sizeOfStringArray() {
		synchronized (monitor()) {
			check_orphaned();
			return get_store().count_elements(STRING_QNAME);
		}
	}

	public void setStringArray(StringItem[] stringArray) {
		synchronized (monitor()) {
			check_orphaned();
			arraySetterHelper(stringArray, STRING_QNAME);
		}
	}

	public void setStringArray(int index, StringItem string) {
		synchronized (monitor()) {
			check_orphaned();
			StringItem target = null;
			target = (StringItem)get_store().find_element_user(STRING_QNAME, index);
			if (target == null) {
				throw new IndexOutOfBoundsException();
			}
			// Copies the argument's content into the existing string element, keeping its place.
			target.set(string);
		}
	}

	public StringItem insertNewString(int index) {
		synchronized (monitor()) {
			check_orphaned();
			StringItem target = null;
			// Inserts an empty string child at index and returns it for filling.
			target = (StringItem)get_store().insert_element_user(STRING_QNAME, index);
			return target;
		}
	}

	public StringItem addNewString() {
		synchronized (monitor()) {
			check_orphaned();
			StringItem target = null;
			target = (StringItem)get_store().add_element_user(STRING_QNAME);
			return target;
		}
	}

	public void removeString(int index) {
		synchronized (monitor()) {
			check_orphaned();
			get_store().remove_element(STRING_QNAME, index);
		}
	}

	public SecretItem[] getSecretArray() {
		synchronized (monitor()) {
			check_orphaned();
			List targetList = new ArrayList();
			// Collects secret children in the same way as the other kinds.
			get_store().find_all_element_users(SECRET_QNAME, targetList);
			SecretItem[] result = new SecretItem[targetList.size()];
			targetList.toArray(result);
			return result;
		}
	}

	public SecretItem getSecretArray(int index) {
		synchronized (monitor()) {
			check_orphaned();
			SecretItem target = null;
			// A null lookup means the index is at or past sizeOfSecretArray().
			target = (SecretItem)get_store().find_element_user(SECRET_QNAME, index);
			if (target == null) {
				throw new IndexOutOfBoundsException();
			}
			return target;
		}
	}

	public int sizeOfSecretArray() {
		synchronized (monitor()) {
			check_orphaned();
			return get_store().count_elements(SECRET_QNAME);
		}
	}

	public void setSecretArray(SecretItem[] secretArray) {
		synchronized (monitor()) {
			check_orphaned();
			arraySetterHelper(secretArray, SECRET_QNAME);
		}
	}

	public void setSecretArray(int index, SecretItem secret) {
		synchronized (monitor()) {
			check_orphaned();
			SecretItem target = null;
			target = (SecretItem)get_store().find_element_user(SECRET_QNAME, index);
			if (target == null) {
				throw new IndexOutOfBoundsException();
			}
			// Copies the argument's content into the existing secret element in place.
			target.set(secret);
		}
	}

	public SecretItem insertNewSecret(int index) {
		synchronized (monitor()) {
			check_orphaned();
			SecretItem target = null;
			// Inserts an empty secret child at index.
			target = (SecretItem)get_store().insert_element_user(SECRET_QNAME, index);
			return target;
		}
	}

	public SecretItem addNewSecret() {
		synchronized (monitor()) {
			check_orphaned();
			SecretItem target = null;
			target = (SecretItem)get_store().add_element_user(SECRET_QNAME);
			return target;
		}
	}

	public void removeSecret(int index) {
		synchronized (monitor()) {
			check_orphaned();
			get_store().remove_element(SECRET_QNAME, index);
		}
	}

	/**
	 * The element type is fully qualified because java.util.List is imported and would otherwise
	 * shadow it.
	 */
	public com.dalrevel.xmlconfig.List[] getListArray() {
		synchronized (monitor()) {
			check_orphaned();
			List targetList = new ArrayList();
			// targetList here is java.util.List, while the array built from it holds
			// com.dalrevel.xmlconfig.List elements.
			get_store().find_all_element_users(LIST_QNAME, targetList);
			com.dalrevel.xmlconfig.List[] result = new com.dalrevel.xmlconfig.List[targetList.size()];
			targetList.toArray(result);
			return result;
		}
	}

	public com.dalrevel.xmlconfig.List getListArray(int index) {
		synchronized (monitor()) {
			check_orphaned();
			com.dalrevel.xmlconfig.List target = null;
			// A null lookup means no list child at this position.
			target = (com.dalrevel.xmlconfig.List)get_store().find_element_user(LIST_QNAME, index);
			if (target == null) {
				throw new IndexOutOfBoundsException();
			}
			return target;
		}
	}

	public int sizeOfListArray() {
		synchronized (monitor()) {
			check_orphaned();
			return get_store().count_elements(LIST_QNAME);
		}
	}

	public void setListArray(com.dalrevel.xmlconfig.List[] listArray) {
		synchronized (monitor()) {
			check_orphaned();
			arraySetterHelper(listArray, LIST_QNAME);
		}
	}

	public void setListArray(int index, com.dalrevel.xmlconfig.List list) {
		synchronized (monitor()) {
			check_orphaned();
			com.dalrevel.xmlconfig.List target = null;
			target = (com.dalrevel.xmlconfig.List)get_store().find_element_user(LIST_QNAME, index);
			if (target == null) {
				throw new IndexOutOfBoundsException();
			}
			// Copies the argument's content into the existing list element, which stays where it
			// is.
			target.set(list);
		}
	}

	public com.dalrevel.xmlconfig.List insertNewList(int index) {
		synchronized (monitor()) {
			check_orphaned();
			com.dalrevel.xmlconfig.List target = null;
			// Inserts an empty list child at index among list siblings.
			target = (com.dalrevel.xmlconfig.List)get_store().insert_element_user(LIST_QNAME, index);
			return target;
		}
	}

	public com.dalrevel.xmlconfig.List addNewList() {
		synchronized (monitor()) {
			check_orphaned();
			com.dalrevel.xmlconfig.List target = null;
			target = (com.dalrevel.xmlconfig.List)get_store().add_element_user(LIST_QNAME);
			return target;
		}
	}

	public void removeList(int index) {
		synchronized (monitor()) {
			check_orphaned();
			get_store().remove_element(LIST_QNAME, index);
		}
	}

	public Choice[] getChoiceArray() {
		synchronized (monitor()) {
			check_orphaned();
			List targetList = new ArrayList();
			// Collects choice children by CHOICE_QNAME into the scratch list.
			get_store().find_all_element_users(CHOICE_QNAME, targetList);
			Choice[] result = new Choice[targetList.size()];
			targetList.toArray(result);
			return result;
		}
	}

	public Choice getChoiceArray(int index) {
		synchronized (monitor()) {
			check_orphaned();
			Choice target = null;
			// A null lookup for a choice index is reported as IndexOutOfBoundsException.
			target = (Choice)get_store().find_element_user(CHOICE_QNAME, index);
			if (target == null) {
				throw new IndexOutOfBoundsException();
			}
			return target;
		}
	}

	public int sizeOfChoiceArray() {
		synchronized (monitor()) {
			check_orphaned();
			return get_store().count_elements(CHOICE_QNAME);
		}
	}

	public void setChoiceArray(Choice[] choiceArray) {
		synchronized (monitor()) {
			check_orphaned();
			arraySetterHelper(choiceArray, CHOICE_QNAME);
		}
	}

	public void setChoiceArray(int index, Choice choice) {
		synchronized (monitor()) {
			check_orphaned();
			Choice target = null;
			target = (Choice)get_store().find_element_user(CHOICE_QNAME, index);
			if (target == null) {
				throw new IndexOutOfBoundsException();
			}
			// Copies the argument's content into the existing choice element in place.
			target.set(choice);
		}
	}

	public Choice insertNewChoice(int index) {
		synchronized (monitor()) {
			check_orphaned();
			Choice target = null;
			// Inserts an empty choice child at index.
			target = (Choice)get_store().insert_element_user(CHOICE_QNAME, index);
			return target;
		}
	}

	public Choice addNewChoice() {
		synchronized (monitor()) {
			check_orphaned();
			Choice target = null;
			target = (Choice)get_store().add_element_user(CHOICE_QNAME);
			return target;
		}
	}

	public void removeChoice(int index) {
		synchronized (monitor()) {
			check_orphaned();
			// Later choice children shift down by one after removal.
			get_store().remove_element(CHOICE_QNAME, index);
		}
	}

	public boolean getGenerated() {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue target = null;
			target = (SimpleValue)get_store().find_attribute_user(GENERATED_QNAME);
			// An absent attribute reads as false, so this result cannot tell "missing" from an
			// explicit false; use isSetGenerated for that.
			return (target == null) ? false : target.getBooleanValue();
		}
	}

	public XmlBoolean xgetGenerated() {
		synchronized (monitor()) {
			check_orphaned();
			XmlBoolean target = null;
			// Unlike getGenerated, this returns null when the attribute is absent, so callers must
			// check before use.
			target = (XmlBoolean)get_store().find_attribute_user(GENERATED_QNAME);
			return target;
		}
	}

	public boolean isSetGenerated() {
		synchronized (monitor()) {
			check_orphaned();
			// True only when the attribute is present on the element, whatever its value.
			return get_store().find_attribute_user(GENERATED_QNAME) != null;
		}
	}

	public void setGenerated(boolean generated) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue target = null;
			target = (SimpleValue)get_store().find_attribute_user(GENERATED_QNAME);
			// The attribute is created on first set, so setGenerated(false) on a group without it
			// adds generated="false" rather than leaving it absent.
			if (target == null) {
				target = (SimpleValue)get_store().add_attribute_user(GENERATED_QNAME);
			}
			target.setBooleanValue(generated);
		}
	}

	public void xsetGenerated(XmlBoolean generated) {
		synchronized (monitor()) {
			check_orphaned();
			XmlBoolean target = null;
			target = (XmlBoolean)get_store().find_attribute_user(GENERATED_QNAME);
			// Same create-if-missing step as setGenerated, but the typed value is copied in with
			// set.
			if (target == null) {
				target = (XmlBoolean)get_store().add_attribute_user(GENERATED_QNAME);
			}
			target.set(generated);
		}
	}

	public void unsetGenerated() {
		synchronized (monitor()) {
			check_orphaned();
			// After removal getGenerated reads false, xgetGenerated returns null and
			// isSetGenerated returns false.
			get_store().remove_attribute(GENERATED_QNAME);
		}
	}
}
