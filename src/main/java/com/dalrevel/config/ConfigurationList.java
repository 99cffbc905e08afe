package com.dalrevel.config;

import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.xmlconfig.BooleanItem;
import com.dalrevel.xmlconfig.BooleanListElement;
import com.dalrevel.xmlconfig.BooleanListElementDef;
import com.dalrevel.xmlconfig.Group;
import com.dalrevel.xmlconfig.ItemBase;
import com.dalrevel.xmlconfig.List;
import com.dalrevel.xmlconfig.ListElement;
import com.dalrevel.xmlconfig.LongItem;
import com.dalrevel.xmlconfig.LongListElement;
import com.dalrevel.xmlconfig.LongListElementDef;
import com.dalrevel.xmlconfig.StringItem;
import com.dalrevel.xmlconfig.StringListElement;
import com.dalrevel.xmlconfig.StringListElementDef;

import java.util.Hashtable;

/**
 * Typed view of one named list in the configuration. The element definition holds each parameter's
 * default and validation, and each list element holds its own values. params caches both: the bare
 * name maps to the definition, and "index.name", e.g. "2.timeout", maps to element 2's value node.
 * Getters and setters only find names registered through this instance.
 */
public class ConfigurationList {
	private List _list;
	private Hashtable<String, ItemBase> params;
	
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(ConfigurationList.class);
	
	/**
	 * Finds the list by name, or creates it with an empty element definition. The file is saved
	 * after leaving the group lock, so the write does not hold the group monitor.
	 */
	public ConfigurationList(Group group, String name) {
		logger.debugEntering(group, name);
		boolean save = false;
		synchronized (group.monitor()) {
			_list = (List) ConfigurationStore.getItem(group.getListArray(), name);
			if (_list == null) {
				_list = group.addNewList();
				_list.setName(name);
				_list.addNewElementDef();
				save = true;
			}
		}
		if (save) ConfigurationStore.saveParametersFile();
		// Starts empty, so get and set return null or NOT_FOUND until a register method has run.
		params = new Hashtable<String, ItemBase>();
		logger.debugLeaving();
	}
	
	/**
	 * Gets number of elements recorded in the list
	 */
	public int length() {
		logger.debugEntering();
		int rs;
		synchronized (_list.monitor()) {
			rs = _list.sizeOfElementArray(); 
		}
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * Deletes an element from list
	 */
	public ConfigurationStore.SetResult deleteElement(int index) {
		// An index at or past the end returns NOT_FOUND and saves nothing.
		ConfigurationStore.SetResult rs = ConfigurationStore.SetResult.NOT_FOUND;
		logger.debugEntering();
		
		// take a lock on the list monitor.
		synchronized (_list.monitor()) {
			// The removed element's cache entries are dropped first. Then every later element's
			// "i.name" keys move to "(i-1).name", and only then is the node itself removed,
			// because the loops read names from the list's current elements. Deleting element 1 of
			// 3 turns "2.timeout" into "1.timeout".
			if (index < _list.sizeOfElementArray()) {
				ListElement itm = _list.getElementArray(index);
				// update parameters cache removing elements related.
				for (int i = 0; i < itm.sizeOfBooleanArray(); i++)
					params.remove(index + "." + itm.getBooleanArray(i).getName());
				for (int i = 0; i < itm.sizeOfLongArray(); i++)
					params.remove(index + "." + itm.getLongArray(i).getName());
				for (int i = 0; i < itm.sizeOfStringArray(); i++)
					params.remove(index + "." + itm.getStringArray(i).getName());
				for (int i = 0; i < itm.sizeOfSecretArray(); i++)
					params.remove(index + "." + itm.getSecretArray(i).getName());
				// update parameters cache with new index.
				for (int i = index + 1; i < _list.sizeOfElementArray(); i++) {
					itm = _list.getElementArray(i);
					for (int j = 0; j < itm.sizeOfBooleanArray(); j++) {
						String name = itm.getBooleanArray(j).getName();
						ItemBase elem = params.get(i + "." + name);
						params.remove(i + "." + name);
						if (elem != null) params.put((i - 1) + "." + name, elem);
					}
					for (int j = 0; j < itm.sizeOfLongArray(); j++) {
						String name = itm.getLongArray(j).getName();
						ItemBase elem = params.get(i + "." + name);
						params.remove(i + "." + name);
						if (elem != null) params.put((i - 1) + "." + name, elem);
					}
					for (int j = 0; j < itm.sizeOfStringArray(); j++) {
						String name = itm.getStringArray(j).getName();
						ItemBase elem = params.get(i + "." + name);
						params.remove(i + "." + name);
						if (elem != null) params.put((i - 1) + "." + name, elem);
					}
					for (int j = 0; j < itm.sizeOfSecretArray(); j++) {
						String name = itm.getSecretArray(j).getName();
						ItemBase elem = params.get(i + "." + name);
						params.remove(i + "." + name);
						if (elem != null) params.put((i - 1) + "." + name, elem);
					}
				}
				_list.removeElement(index);
				rs = ConfigurationStore.SetResult.SUCCEEDED;
			}
		}
		
		if (rs == ConfigurationStore.SetResult.SUCCEEDED) ConfigurationStore.saveParametersFile();
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * Adds a new boolean list item definition
	 */
	public boolean registerBoolean(String name, boolean defaultValue) {
		// Returns false only when the name is already registered here. An existing definition
		// takes the given default. Every current element gets a value node, so "i.name" exists for
		// all of them afterwards.
		boolean rs = false;
		logger.debugEntering(name, defaultValue);
		
		// check for multiple registrations (must be one to one relations).
		if (!params.containsKey(name)) {
			boolean save = false;
			synchronized (_list.monitor()) {
				// search boolean parameters array for requested boolean parameters definition
				BooleanItem itm = (BooleanItem) ConfigurationStore.getItem(_list.getElementDef().getBooleanArray(), name); 
				// when not found a definition then add a new definition
				// to boolean parameters array.
				if (itm == null) {
					itm = _list.getElementDef().addNewBoolean();
					itm.setName(name);
					itm.setDefault(defaultValue);
					save = true;
				} else {
					// Saving only when the default actually changes avoids a file write when
					// nothing changed.
					if (itm.getDefault() != defaultValue) {
						itm.setDefault(defaultValue);
						save = true;
					}
				}
				// keep a reference to parameter definition.
				params.put(name,  itm);
				// search whether there is a target at each of list elements
				// for requested parameter. When not found a definition is added.
				BooleanListElement ritm;
				for (int i = 0; i < _list.sizeOfElementArray(); i++) {
					ritm = (BooleanListElement) ConfigurationStore.getItem(_list.getElementArray(i).getBooleanArray(), name);
					if (ritm == null) {
						ritm = _list.getElementArray(i).addNewBoolean();
						ritm.setName(name);
					}
					// keep a reference to parameter target at each list element.
					params.put(i + "." + name, ritm);
				}
			}
			if (save) ConfigurationStore.saveParametersFile();
			rs = true;
		}
		
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * Sets boolean value for a specific list element and parameter name.
	 */
	public ConfigurationStore.SetResult setBoolean(int index, String name, boolean value) {
		// An index equal to the length appends a new element, and a larger one returns NOT_FOUND.
		// An appended element gets a node only for this name, so other parameters read their
		// defaults there until they are set.
		ConfigurationStore.SetResult rs = ConfigurationStore.SetResult.NOT_FOUND;
		logger.debugEntering(index, name, value);
		
		// check whether the parameter was registered.
		if (params.containsKey(name)) {
			synchronized (_list.monitor()) {
				// search whether there is a target for given list element
				// and parameter name. When found update parameter value.
				if (params.containsKey(index + "." + name)) {
					BooleanListElement itm = (BooleanListElement) params.get(index + "." + name);
					itm.setValue(value);
					rs = ConfigurationStore.SetResult.SUCCEEDED;
				} else if (index <= _list.sizeOfElementArray()) {
					// When list doesn't include requested index, add a new list
					// element for it.
					ListElement tle;
					if (index == _list.sizeOfElementArray())
						tle = _list.addNewElement();
					else
						tle = _list.getElementArray(index);
					// add a boolean parameter target at the list element.
					BooleanListElement itm = tle.addNewBoolean();
					itm.setName(name);
					itm.setValue(value);
					// keep a reference to parameter target at new list element.
					params.put(index + "." + name, itm);
					rs = ConfigurationStore.SetResult.SUCCEEDED;
				}
			}
			if (rs == ConfigurationStore.SetResult.SUCCEEDED) ConfigurationStore.saveParametersFile();
		}
		
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * adds a new long list item definition
	 */
	public boolean registerLong(String name, long defaultValue) {
		logger.debugEntering(name, defaultValue);
		// Unbounded range, so every stored value passes validation.
		boolean rs = registerLong(name, defaultValue, Long.MIN_VALUE, Long.MAX_VALUE);
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * adds a new long list item definition
	 * @param min
	 *            minimum value allowed for parameter.
	 * @param max
	 *            maximum value allowed for parameter.
	 */
	public boolean registerLong(String name, long defaultValue, long min, long max) {
		// Works like registerBoolean, and additionally unsets stored values outside [min, max]
		// with a warning so the default applies. For example, with min 1 and max 60 a stored 0 is
		// removed.
		boolean rs = false;
		logger.debugEntering(name, defaultValue, min, max);
		
		// check for multiple registrations (must be one to one relations).
		if (!params.containsKey(name)) {
			boolean save = false;
			synchronized (_list.monitor()) {
				// search long parameters array for requested long parameters definition
				LongItem itm = (LongItem) ConfigurationStore.getItem(_list.getElementDef().getLongArray(), name); 
				// when not found a definition then add a new definition
				// to long parameters array.
				if (itm == null) {
					itm = _list.getElementDef().addNewLong();
					itm.setName(name);
					itm.setDefault(defaultValue);
					save = true;
				} else {
					if (itm.getDefault() != defaultValue) {
						itm.setDefault(defaultValue);
						save = true;
					}
				}
				// The result is folded into save, so a change to the limits alone also writes the
				// file.
				save |= ConfigurationStore.updateLongValidation(itm, min, max);
				// keep a reference to parameter definition.
				params.put(name,  itm);
				// search whether there is a target at each of list elements
				// for requested parameter. When not found a definition is added.
				LongListElement ritm;
				for (int i = 0; i < _list.sizeOfElementArray(); i++) {
					ritm = (LongListElement) ConfigurationStore.getItem(_list.getElementArray(i).getLongArray(), name);
					if (ritm == null) {
						ritm = _list.getElementArray(i).addNewLong();
						ritm.setName(name);
					} else {
						Long value = ritm.getValue();
						if (ritm.isSetValue() && (value < min || value > max)) {
							logger.warn("LOG_NON_VALID_LONG_VALUE_REMOVED", name, String.valueOf(value));
							ritm.unsetValue();
							save = true;
						}
					}
					// keep a reference to parameter target at each list element.
					params.put(i + "." + name, ritm);
				}
			}
			if (save) ConfigurationStore.saveParametersFile();
			rs = true;
		}
		
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * Gets long value set for given list index and parameter name.
	 * @return Long instance or null.
	 */
	public Long getLong(int index, String name) {
		// Returns the element's value. When it is unset, or the element has no node, returns the
		// definition default. Returns null only when the name was never registered.
		Long rs = null;
		logger.debugEntering(index, name);
		if (params.containsKey(index + "." + name)) {
			LongListElement itm = (LongListElement) params.get(index + "." + name);
			synchronized (itm.monitor()) {
				if (itm.isSetValue())
					rs = new Long(itm.getValue());
				else
					rs = new Long(((LongItem) params.get(name)).getDefault());
			}
		} else if (params.containsKey(name)) {
			LongListElementDef itm = (LongListElementDef) params.get(name);
			synchronized (itm.monitor()) {
				rs = itm.getDefault();
			}
		}
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * Sets long value for a specific list element and parameter name.
	 */
	public ConfigurationStore.SetResult setLong(int index, String name, long value) {
		// Limits apply only where they are set on the definition. A value outside them gives
		// VALIDATION_FAILED, leaves the stored value unchanged and skips the save; for example,
		// with max 60, a value of 61 fails. An element or node appended above stays in memory
		// either way.
		ConfigurationStore.SetResult rs = ConfigurationStore.SetResult.NOT_FOUND;
		logger.debugEntering(index, name, value);
		
		// check whether the parameter was registered.
		if (params.containsKey(name)) {
			synchronized (_list.monitor()) {
				// search whether there is a target for given list element
				// and parameter name. When found update parameter value.
				LongListElement itm = null;
				if (params.containsKey(index + "." + name))
					itm = (LongListElement) params.get(index + "." + name);
				else if (index <= _list.sizeOfElementArray()) {
					// When list doesn't include requested index, add a new list
					// element for it.
					ListElement tle;
					if (index == _list.sizeOfElementArray())
						tle = _list.addNewElement();
					else
						tle = _list.getElementArray(index);
					itm = tle.addNewLong();
					itm.setName(name);
					// keep a reference to parameter target at new list element.
					params.put(index + "." + name, itm);
				}
				if (itm != null) {
					LongListElementDef def = (LongListElementDef) params.get(name);
					if ((def.isSetMin() && value < def.getMin()) || (def.isSetMax() && value > def.getMax()))
						rs = ConfigurationStore.SetResult.VALIDATION_FAILED;
					else {
						itm.setValue(value);
						rs = ConfigurationStore.SetResult.SUCCEEDED;
					}
				}
			}
			if (rs == ConfigurationStore.SetResult.SUCCEEDED) ConfigurationStore.saveParametersFile();
		}
		
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * adds a new string list item definition
	 */
	public boolean registerString(String name, String defaultValue) {
		logger.debugEntering(name, defaultValue);
		boolean rs = registerString(name, defaultValue, null);
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * adds a new string list item definition
	 */
	public boolean registerString(String name, String defaultValue, String regexp) {
		// A null regexp means no validation. Stored values that do not match are unset with a
		// warning. matches() needs the whole value to match, so "[0-9]+" rejects "12a". An
		// existing definition's default must be non-null for the comparison below.
		boolean rs = false;
		logger.debugEntering(name, defaultValue);
		
		// check for multiple registrations (must be one to one relations).
		if (!params.containsKey(name)) {
			boolean save = false;
			synchronized (_list.monitor()) {
				// search string parameters array for requested string parameters definition
				StringItem itm = (StringItem) ConfigurationStore.getItem(_list.getElementDef().getStringArray(), name); 
				// when not found a definition then add a new definition
				// to string parameters array.
				if (itm == null) {
					itm = _list.getElementDef().addNewString();
					itm.setName(name);
					itm.setDefault(defaultValue);
					save = true;
				} else {
					if (!itm.getDefault().equals(defaultValue)) {
						itm.setDefault(defaultValue);
						save = true;
					}
				}
				save |= ConfigurationStore.updateStringValidation(itm, regexp);
				// keep a reference to parameter definition.
				params.put(name,  itm);
				// search whether there is a target at each of list elements
				// for requested parameter. When not found a definition is added.
				StringListElement ritm;
				for (int i = 0; i < _list.sizeOfElementArray(); i++) {
					ritm = (StringListElement) ConfigurationStore.getItem(_list.getElementArray(i).getStringArray(), name);
					if (ritm == null) {
						ritm = _list.getElementArray(i).addNewString();
						ritm.setName(name);
					} else {
						if (ritm.isSetValue() && regexp != null && !ritm.getValue().matches(regexp)) {
							logger.warn("LOG_NON_VALID_STRING_VALUE_REMOVED", name, ritm.getValue());
							ritm.unsetValue();
							save = true;
						}
					}
					// keep a reference to parameter target at each list element.
					params.put(i + "." + name, ritm);
				}
			}
			if (save) ConfigurationStore.saveParametersFile();
			rs = true;
		}
		
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * Gets string value set for given list index and parameter name.
	 * @return String instance or null.
	 */
	public String getString(int index, String name) {
		// Same fallback order as getLong: the element value, then the default, then null when
		// unregistered.
		String rs = null;
		logger.debugEntering(index, name);
		if (params.containsKey(index + "." + name)) {
			StringListElement itm = (StringListElement) params.get(index + "." + name);
			synchronized (itm) {
				if (itm.isSetValue())
					rs = itm.getValue();
				else
					rs = ((StringItem) params.get(name)).getDefault();
			}
		} else if (params.containsKey(name)) {
			StringListElementDef itm = (StringListElementDef) params.get(name);
			synchronized (itm) {
				rs = itm.getDefault();
			}
		}
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * Sets string value for a specific list element and parameter name.
	 */
	public ConfigurationStore.SetResult setString(int index, String name, String value) {
		// When the definition has a regexp, value must be non-null, since matches() is called on
		// it, and the whole value must match.
		ConfigurationStore.SetResult rs = ConfigurationStore.SetResult.NOT_FOUND;
		logger.debugEntering(index, name, value);
		
		// check whether the parameter was registered.
		if (params.containsKey(name)) {
			synchronized (_list.monitor()) {
				// search whether there is a target for given list element
				// and parameter name. When found update parameter value.
				StringListElement itm = null;
				if (params.containsKey(index + "." + name))
					itm = (StringListElement) params.get(index + "." + name);
				else if (index <= _list.sizeOfElementArray()) {
					// When list doesn't include requested index, add a new list
					// element for it.
					ListElement tle;
					if (index == _list.sizeOfElementArray())
						tle = _list.addNewElement();
					else
						tle = _list.getElementArray(index);
					itm = tle.addNewString();
					itm.setName(name);
					// keep a reference to parameter target at new list element.
					params.put(index + "." + name, itm);
				}
				if (itm != null) {
					StringListElementDef def = (StringListElementDef) params.get(name);
					if (def.isSetRegexp() && !value.matches(def.getRegexp()))
						rs = ConfigurationStore.SetResult.VALIDATION_FAILED;
					else {
						itm.setValue(value);
						rs = ConfigurationStore.SetResult.SUCCEEDED;
					}
				}
			}
			if (rs == ConfigurationStore.SetResult.SUCCEEDED) ConfigurationStore.saveParametersFile();
		}
		
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * adds a new secret list item definition
	 */
	public boolean registerSecret(String name) {
		// Secrets have no default and no validation. Definitions and element nodes are matched by
		// name with plain loops rather than through ConfigurationStore.getItem.
		boolean rs = false;
		logger.debugEntering(name);
		
		// check for multiple registrations (must be one to one relations).
		if (!params.containsKey(name)) {
			boolean save = false;
			synchronized (_list.monitor()) {
				// search secret parameters array for requested secret parameters definition,
				// matching each definition by name.
				ItemBase itm = null;
				ItemBase[] secrets = _list.getElementDef().getSecretArray();
				for (int i=0;i<secrets.length;i++){
					if (secrets[i].getName().equals(name)){
						itm = secrets[i];
						break;
					}
				}

				// when not found a definition then add a new definition
				// to secret parameters array.
				if (itm == null) {
					itm = _list.getElementDef().addNewSecret();
					itm.setName(name);
					save = true;
				} 
				// keep a reference to parameter definition.
				params.put(name,  itm);
				// search whether there is a target at each of list elements
				// for requested parameter. When not found a definition is added.
				for (int i = 0; i < _list.sizeOfElementArray(); i++) {
					StringListElement ritm = null;
					StringListElement[] secretElements = _list.getElementArray(i).getSecretArray();
					for (int x=0;x<secretElements.length;x++){
						if (secretElements[x].getName().equals(name)){
							ritm = secretElements[x];
							break;
						}
					}
					if (ritm == null) {
						ritm = _list.getElementArray(i).addNewSecret();
						ritm.setName(name);
					} 
					
					// keep a reference to parameter target at each list element.
					params.put(i + "." + name, ritm);
				}
			}
			if (save) ConfigurationStore.saveParametersFile();
			rs = true;
		}
		
		logger.debugLeaving(rs);
		return rs;
	}
	
	/**
	 * Gets secret value set for given list index and parameter name.
	 * @return String instance or null.
	 */
	public String getSecret(int index, String name) {
		// An unset secret reads as "", and so does a registered name with no node at this index.
		// The result is null only when the name is unregistered. The debug log records "xxxx"
		// instead of the value.
		String rs = null;
		logger.debugEntering(index, name);
		if (params.containsKey(index + "." + name)) {
			StringListElement itm = (StringListElement) params.get(index + "." + name);
			synchronized (itm) {
				if (itm.isSetValue())
					rs = itm.getValue();
				else
					rs = "";
			}
		} else if (params.containsKey(name)) {
			rs = "";
		}
		logger.debugLeaving("xxxx");
		return rs;
	}
	
	/**
	 * Gets boolean value set for given list index and parameter name.
	 * @return Boolean instance or null.
	 */
	public Boolean getBoolean(int index, String name) {
		// Same fallback order as getLong: the element value, then the default, then null when
		// unregistered.
		Boolean rs = null;
		logger.debugEntering(index, name);
		if (params.containsKey(index + "." + name)) {
			BooleanListElement itm = (BooleanListElement) params.get(index + "." + name);
			synchronized (itm.monitor()) {
				if (itm.isSetValue())
					rs = new Boolean(itm.getValue());
				else
					rs = new Boolean(((BooleanItem) params.get(name)).getDefault());
			}
		} else if (params.containsKey(name)) {
			BooleanListElementDef itm = (BooleanListElementDef) params.get(name);
			synchronized (itm.monitor()) {
				rs = itm.getDefault();
			}
		}
		logger.debugLeaving(rs);
		return rs;
	}
	/**
	 * Sets secret value for a specific list element and parameter name.
	 */
	public ConfigurationStore.SetResult setSecret(int index, String name, String value) {
		// No validation is applied. As in the getter, the value is masked as "xxxx" in the debug
		// log.
		ConfigurationStore.SetResult rs = ConfigurationStore.SetResult.NOT_FOUND;
		logger.debugEntering(index, name, "xxxx");
		
		// check whether the parameter was registered.
		if (params.containsKey(name)) {
			synchronized (_list.monitor()) {
				// search whether there is a target for given list element
				// and parameter name. When found update parameter value.
				StringListElement itm = null;
				if (params.containsKey(index + "." + name))
					itm = (StringListElement) params.get(index + "." + name);
				else if (index <= _list.sizeOfElementArray()) {
					// When list doesn't include requested index, add a new list
					// element for it.
					ListElement tle;
					if (index == _list.sizeOfElementArray())
						tle = _list.addNewElement();
					else
						tle = _list.getElementArray(index);
					itm = tle.addNewSecret();
					itm.setName(name);
					// keep a reference to parameter target at new list element.
					params.put(index + "." + name, itm);
				}
				if (itm != null) {
					itm.setValue(value);
					rs = ConfigurationStore.SetResult.SUCCEEDED;
				}
			}
			if (rs == ConfigurationStore.SetResult.SUCCEEDED) ConfigurationStore.saveParametersFile();
		}
		
		logger.debugLeaving(rs);
		return rs;
	}
}
