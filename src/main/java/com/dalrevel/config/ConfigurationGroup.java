package com.dalrevel.config;

import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.xmlconfig.BooleanItem;
import com.dalrevel.xmlconfig.Group;
import com.dalrevel.xmlconfig.ItemBase;
import com.dalrevel.xmlconfig.LongItem;
import com.dalrevel.xmlconfig.SecretItem;
import com.dalrevel.xmlconfig.Section;
import com.dalrevel.xmlconfig.StringItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * This class is designed to be a wrapper around the generated XML bindings, to create an
 * easy and stable way of constructing the parameter file.
 * 
 */
public class ConfigurationGroup
{
	// A Hashtable is safe to work with in multi-threaded environments.

	private Hashtable<String,ConfigurationList> lists;
	/**
	 * Choices and lists are cached by exact name, so repeated calls share one wrapper per name.
	 */
	private Hashtable<String,ConfigurationChoice> choices;
	/**
	 * Booleans, longs, strings and secrets share this one table keyed by name. A name can
	 * therefore be registered as only one type. Registering it again as another type returns
	 * false, and the getter or setter for the wrong type fails its cast with a ClassCastException.
	 */
	private Hashtable<String,ItemBase> params;
	private List<ConfigurationListener> listeners;
	private Group _group;
	private String _translationName;

	private static final PINsafeLogger logger = PINsafeLogger.getLogger(ConfigurationGroup.class);

	/**
	 * This is the constructor for a ConfigurationGroup.  Configuration Groups normally
	 * correspond to exactly one configuration group on the PINsafe Admin user interface.
	 *
	 * @param section
	 *  The Section object in which the group is to be created.
	 * @param name
	 *  The "name" of this group which helps to identify the contents of the group and
	 *  serves as the name on the user interface.
	 *  Note also that the group names are case-insensitive on the main user interface.
	 */
	public ConfigurationGroup(Section section, String name)
	{
		logger.debugEntering(section, name);

		synchronized (section.monitor())
		{
			Group[] groupArray = section.getGroupArray();
			for (int j=0; j<groupArray.length; j++)
			{
				// One pass tests each group exactly and then case-insensitively. The first group
				// that matches either way wins, so an earlier case-insensitive match beats a later
				// exact one.
				if (groupArray[j].getName().equals(name) == true)
				{
					_group = groupArray[j];
					break;
				} else if (groupArray[j].getName().equalsIgnoreCase(name) == true)
				{
					_group = groupArray[j];
					_group.setName(name);  // Rename it to match the main user interface.
					break;
				}
			}

			// This constructor never saves the parameters file, whether the group was renamed or
			// newly added.
			if (_group == null)
			{
				_group = section.addNewGroup();
				_group.setName(name);
			}
		} // End of synchronized block.

		lists = new Hashtable<String,ConfigurationList>();
		choices = new Hashtable<String,ConfigurationChoice>();
		params = new Hashtable<String,ItemBase>();
		// The synchronized wrapper guards single calls only. Code iterating the list returned by
		// getListeners must synchronize on that list itself.
		listeners = Collections.synchronizedList(new ArrayList<ConfigurationListener>());
		_translationName = "";

		logger.debugLeaving();

		return;
	}

	/**
	 * This method returns the name of this group.
	 *
	 * @return String
	 *  The configuration parameter used to specie the name of this group.
	 */
	public String getName()
	{
		String name;

		logger.debugEntering();

		synchronized(_group.monitor())
		{
			name = _group.getName();
		}

		logger.debugLeaving(name);

		return name;
	}

	/**
	 * This method adds a listener to the current list of configuration listeners.
	 */
	public void addListener(ConfigurationListener listener)
	{
		logger.debugEntering(listener);

		listeners.add(listener);

		logger.debugLeaving();
	}

	/**
	 * This method gets returns the current set of configuration listeners.
	 */
	public List<ConfigurationListener> getListeners()
	{
		logger.debugEntering();

		logger.debugLeaving(listeners);

		// This returns the live list, not a copy, so changes made by the caller affect this group.
		return listeners;
	}

	/**
	 * This method sets the translation name of this group.
	 *
	 * @param name
	 *  The name of the configuration parameter group used to identify translatable text
	 *  dynamically.
	 */
	public void setTranslationName(String name)
	{
		logger.debugEntering(name);

		_translationName = name;

		logger.debugLeaving();

		return;
	}

	/**
	 * This method returns the translation name of this group.
	 *
	 * @return String
	 *  The name of the configuration parameter group used to identify translatable text
	 *  dynamically.
	 */
	public String getTranslationName()
	{
		logger.debugEntering();

		logger.debugLeaving(_translationName);

		return _translationName;
	}

	/**
	 * This method marks the current group as a generated item, and saves the parameters
	 * file.
	 */
	public void setGenerated(boolean value)
	{
		// The file is saved even when the flag is unchanged.
		logger.debugEntering(value);

		synchronized(_group.monitor())
		{
			_group.setGenerated(value);
		}

		ConfigurationStore.saveParametersFile();

		logger.debugLeaving();

		return;
	}

	/**
	 * This method queries whether a group has been marked as generated or not.
	 *
	 * @return boolean
	 */
	public boolean isGenerated()
	{
		boolean result;

		logger.debugEntering();

		synchronized(_group.monitor())
		{
			result = _group.getGenerated();
		}

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method returns the list configuration parameter which corresponds to the name
	 * given in the input parameter.  Any new parameter created using this method will be
	 * part of this configuration group.
	 *
	 * @return ConfigurationList
	 *  The returned list parameter.
	 */
	public synchronized ConfigurationList getList(String name)
	{
		ConfigurationList list;

		logger.debugEntering(name);

		if (lists.containsKey(name))
		{
			list = lists.get(name);
		} else
		{
			list = new ConfigurationList(_group, name);

			lists.put(name, list);
		}

		logger.debugLeaving(list);

		return list;
	}

	/**
	 * This method checks whether the group contains a list of the given name, and thus
	 * is similar in functionality to the containsKey method of the Hashtable class, but
	 * it does not create a list if the given list does not exist in the group.
	 *
	 * @return boolean
	 *  true if the group contains a list of the given name.
	 */
	public boolean containsList(String name)
	{
		boolean result;

		logger.debugEntering(name);

		// Only lists already requested through getList count. A list that exists only in the file
		// gives false.
		result = lists.containsKey(name);

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method returns the choice configuration parameter which corresponds to the
	 * name given in the input parameter.  Any new parameter created using this method
	 * will be part of this configuration group.
	 *
	 * @return ConfigurationChoice
	 *  The returned choice parameter.
	 */
	public synchronized ConfigurationChoice getChoice(String name)
	{
		ConfigurationChoice choice;

		logger.debugEntering(name);

		if (choices.containsKey(name))
		{
			choice = choices.get(name);
		} else
		{
			choice = new ConfigurationChoice(_group, name);

			choices.put(name, choice);
		}

		logger.debugLeaving(choice);

		return choice;
	}

	/**
	 * This method checks whether the group contains a choice of the given name, and thus
	 * is similar in functionality to the containsKey method of the Hashtable class, but
	 * it does not create a choice if the given choice does not exist in the group.
	 *
	 * @return boolean
	 *  true if the group contains a choice of the given name.
	 */
	public boolean containsChoice(String name)
	{
		boolean result;

		logger.debugEntering(name);

		result = choices.containsKey(name);

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method registers the boolean parameter with the configuration file.  Once
	 * the parameter has been registered with the file, and marked as such, then and only
	 * then will it be possible for the user to either get, or set the parameter.
	 *
	 * @param name
	 *  This is the name corresponding to the boolean parameter.
	 * @param defaultValue
	 *  Every boolean value needs to have a known default value.  This is passed in as
	 *  the second parameter.
	 *
	 * @return boolean
	 *  this is the result of the operation.
	 */
	public boolean registerBoolean(String name, boolean defaultValue)
	{
		boolean result = false;
		BooleanItem boolItem;

		logger.debugEntering(name, defaultValue);

		// A second registration of a name returns false and keeps the first default, even if the
		// new default differs.
		if (params.containsKey(name) == false)
		{
			boolean save = false;

			synchronized(_group.monitor())
			{
				boolItem = (BooleanItem) ConfigurationStore.getItem(_group.getBooleanArray(), name);

				if (boolItem == null)
				{
					boolItem = _group.addNewBoolean();
					boolItem.setName(name);
					boolItem.setDefault(defaultValue);

					save = true;
				} else
				{
					// The default given in code wins over the one in the file. A value set in the
					// file is left as it is.
					if (boolItem.getDefault() != defaultValue)
					{
						boolItem.setDefault(defaultValue);

						save = true;
					}
				}

				result = true;
			} // End of synchronized block.

			if (save == true)
			{
				ConfigurationStore.saveParametersFile();
			}

			// The item is published to getters only after the file has been saved.
			params.put(name, boolItem);
		}

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method gets the current value of the boolean parameter corresponding to the
	 * given parameter.  Note the same parameter cannot be used simultaneously to
	 * describe two values of different types.
	 * 
	 * @param name
	 *  This is the name corresponding to the boolean parameter for which the value
	 *  should be retrieved.
	 *
	 * @return Boolean
	 *  If the parameter exists in the configuration, then this function will return the
	 *  value of the parameter.  If no such parameter exists, then this function will
	 *  return the value null.
	 */
	public Boolean getBoolean(String name)
	{
		Boolean value = null;
		BooleanItem boolItem;

		logger.debugEntering(name);

		// Names that were never registered give null, even if they exist in the file.
		if (params.containsKey(name))
		{
			boolItem = (BooleanItem)params.get(name);

			synchronized(boolItem.monitor())
			{
				if (boolItem.isSetValue() == true)
				{
					// An explicit value takes precedence; otherwise the registered default is
					// returned.
					value = new Boolean(boolItem.getValue());
				} else
				{
					value = new Boolean(boolItem.getDefault());
				}
			}
		}

		logger.debugLeaving(value);

		return value;
	}

	/**
	 * This method sets the new value of the boolean parameter corresponding to the given
	 * parameter name.  Note the same parameter cannot be used simultaneously to describe
	 * two values of different types.
	 * 
	 * @param name
	 *  This is the name corresponding to the boolean parameter for which a value should
	 *  be set.
	 *
	 * @param value
	 *  This value is the value which is to be set.
	 *
	 * @return ConfigurationStore.SetResult
	 *  this is the result of the operation.
	 */
	public ConfigurationStore.SetResult setBoolean(String name, boolean value)
	{
		ConfigurationStore.SetResult result = ConfigurationStore.SetResult.NOT_FOUND;
		BooleanItem boolItem;

		logger.debugEntering(name, value);

		if (params.containsKey(name))
		{
			boolItem = (BooleanItem)params.get(name);

			synchronized(boolItem.monitor())
			{
				// Booleans have no validation, so every call on a registered name succeeds and
				// saves.
				boolItem.setValue(value);
			}

			ConfigurationStore.saveParametersFile();

			result = ConfigurationStore.SetResult.SUCCEEDED;
		}

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method registers the long parameter with the configuration file.  Once the
	 * parameter has been registered with the file, and marked as such, then and only
	 * then will it be possible for the user to either get, or set the parameter.
	 *
	 * @param name
	 *  This is the name corresponding to the long parameter.
	 * @param defaultValue
	 *  Every long value needs to have a known default value.  This is passed in as the
	 *  second parameter.
	 *
	 * @return boolean
	 *  this is the result of the operation.
	 */
	public boolean registerLong(String name, long defaultValue)
	{
		boolean result;

		logger.debugEntering(name, defaultValue);

		// Passing the full long range means no value is rejected.
		result = registerLong(name, defaultValue,Long.MIN_VALUE,Long.MAX_VALUE);

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method registers the long parameter with the configuration file.  Once the
	 * parameter has been registered with the file, and marked as such, then and only
	 * then will it be possible for the user to either get, or set the parameter.
	 *
	 * @param name
	 *  This is the name corresponding to the long parameter.
	 * @param defaultValue
	 *  Every long value needs to have a known default value.  This is passed in as the
	 *  second parameter.
	 * @param min
	 *  This is the minimum value of the long that is acceptable to the configuration.
	 * @param max
	 *  This is the maximum value of the long that is acceptable to the configuration.
	 *
	 * @return boolean
	 *  this is the result of the operation.
	 */
	public boolean registerLong(String name, long defaultValue, long min, long max)
	{
		boolean result = false;
		LongItem longItem;

		logger.debugEntering(name, defaultValue, min, max);

		if (params.containsKey(name) == false)
		{
			boolean save = false;

			synchronized(_group.monitor())
			{
				longItem = (LongItem) ConfigurationStore.getItem(_group.getLongArray(), name);

				if (longItem == null)
				{
					longItem = _group.addNewLong();
					longItem.setName(name);
					longItem.setDefault(defaultValue);

					save = true;
				} else
				{
					if (longItem.getDefault() != defaultValue)
					{
						longItem.setDefault(defaultValue);

						save = true;
					}
				}

				// The validation update reports whether it changed the item, and a change forces a
				// save.
				save |= ConfigurationStore.updateLongValidation(longItem, min, max);

				Long value = longItem.getValue();
				// The range check is inclusive and applies only to a stored value. After removal,
				// getLong falls back to the default, and the default itself is not range-checked
				// here.
				if ((longItem.isSetValue() == true) && ((value < min) || (value > max)))
				{
					logger.warn("LOG_NON_VALID_LONG_VALUE_REMOVED", name, String.valueOf(value));

					longItem.unsetValue();

					save = true;
				}

				result = true;
			} // End of synchronized block.

			if (save == true)
			{
				ConfigurationStore.saveParametersFile();
			}

			params.put(name, longItem);
		}

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method gets the current value of the long parameter corresponding to the
	 * given parameter.  Note the same parameter cannot be used simultaneously to
	 * describe two values of different types.
	 * 
	 * @param name
	 *  This is the name corresponding to the long parameter for which the value should
	 *  be retrieved.
	 *
	 * @return Long
	 *  If the parameter exists in the configuration, then this function will return the
	 *  value of the parameter.  If no such parameter exists, then this function will
	 *  return the value null.
	 */
	public Long getLong(String name)
	{
		Long value = null;
		LongItem longItem;

		logger.debugEntering(name);

		if (params.containsKey(name))
		{
			longItem = (LongItem)params.get(name);

			synchronized(longItem.monitor())
			{
				if (longItem.isSetValue() == true)
				{
					value = new Long(longItem.getValue());
				} else
				{
					value = new Long(longItem.getDefault());
				}
			}
		}

		logger.debugLeaving(value);

		return value;
	}

	/**
	 * This method sets the new value of the long parameter corresponding to the given
	 * parameter name.  Note the same parameter cannot be used simultaneously to describe
	 * two values of different types.
	 *
	 * Note that this method does not set the default value of the parameter.  The 
	 * default value is always set when the parameter is registered.
	 *
	 * @param name
	 *  This is the name corresponding to the long parameter for which a value should be
	 *  set.
	 *
	 * @param value
	 *  This value is the value which is to be set.
	 *
	 * @return ConfigurationStore.SetResult
	 *  this is the result of the operation.
	 */
	public ConfigurationStore.SetResult setLong(String name, long value)
	{
		ConfigurationStore.SetResult result = ConfigurationStore.SetResult.NOT_FOUND;
		LongItem longItem;

		logger.debugEntering(name, value);

		if (params.containsKey(name))
		{
			longItem = (LongItem)params.get(name);

			synchronized(longItem.monitor())
			{
				// Bounds are read from the item, and each applies only if set. Values equal to the
				// minimum or maximum are accepted.
				if (((longItem.isSetMin() == true) &&
							(value < longItem.getMin()))
						||
						((longItem.isSetMax() == true) &&
							(value > longItem.getMax())))
				{
					result = ConfigurationStore.SetResult.VALIDATION_FAILED;
				} else
				{
					longItem.setValue(value);

					result = ConfigurationStore.SetResult.SUCCEEDED;
				}
			}

			// A rejected value leaves the item and the file unchanged.
			if (result == ConfigurationStore.SetResult.SUCCEEDED)
			{
				ConfigurationStore.saveParametersFile();
			}
		}

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method registers the given String parameter with the configuration file.
	 * Once the parameter has been registered with the file, and marked as such, then and
	 * only then will it be possible for the user to either get, or set the parameter.
	 * 
	 * @param name
	 *  This is the name corresponding to the String parameter.
	 * @param defaultValue
	 *  Every String value needs to have a known default value.  This is passed in as the
	 *  second parameter.
	 * 
	 * @return boolean
	 */
	public boolean registerString(String name, String defaultValue)
	{
		boolean result;

		logger.debugEntering(name, defaultValue);

		// A null expression means no pattern is applied.
		result=registerString(name, defaultValue, null);

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method registers the given String parameter with the configuration file.
	 * Once the parameter has been registered with the file, and marked as such, then and
	 * only then will it be possible for the user to either get, or set the parameter.
	 *
	 * If the user attempts to set a value that does not match the supplied regular
	 * expression then the operation must fail.
	 * 
	 * @param name
	 *  This is the name corresponding to the String parameter.
	 * @param defaultValue
	 *  Every String value needs to have a known default value.  This is passed in as the
	 *  second parameter.
	 * @param regexp
	 *  The regular expression that is used to validate String parameters on configuration
	 *  and setting.
	 * 
	 * @return boolean
	 *  this is the result of the operation.
	 */
	public boolean registerString(String name, String defaultValue, String regexp)
	{
		boolean result = false;
		StringItem stringItem;

		logger.debugEntering(name, defaultValue);

		if (params.containsKey(name) == false)
		{
			boolean save = false;

			synchronized(_group.monitor())
			{
				stringItem = (StringItem) ConfigurationStore.getItem(_group.getStringArray(), name);

				if (stringItem == null)
				{
					stringItem = _group.addNewString();
					stringItem.setName(name);
					stringItem.setDefault(defaultValue);

					save = true;
				} else
				{
					// Any difference from the file's default replaces it with the default given in
					// code.
					if (stringItem.getDefault().equals(defaultValue) == false)
					{
						stringItem.setDefault(defaultValue);

						save = true;
					}
				}

				save |= ConfigurationStore.updateStringValidation(stringItem, regexp);

				if (stringItem.isSetValue() == true)
				{
					// String.matches must match the whole value. With the pattern "[0-9]+", the
					// stored value "12a" is removed and the default applies again.
					if ((regexp != null) &&
							(stringItem.getValue().matches(regexp) == false))
					{
						logger.warn(
								"LOG_NON_VALID_STRING_VALUE_REMOVED",
								name,
								stringItem.getValue());

						stringItem.unsetValue();

						save = true;
					}
				}

				result = true;
			} // End of synchronized block.

			if (save == true)
			{
				ConfigurationStore.saveParametersFile();
			}

			params.put(name, stringItem);
		}

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method gets the current value of the String parameter corresponding to the
	 * given parameter.  Note the same parameter cannot be used simultaneously to
	 * describe two values of different types.
	 * 
	 * @param name
	 *  This is the name corresponding to the String parameter for which the value should
	 *  be retrieved.
	 * 
	 * @return String
	 */
	public String getString(String name)
	{
		String value = null;
		StringItem stringItem;

		logger.debugEntering(name);

		if (params.containsKey(name))
		{
			stringItem = (StringItem)params.get(name);

			synchronized(stringItem)
			{
				if (stringItem.isSetValue() == true)
				{
					value = stringItem.getValue();
				} else
				{
					value = stringItem.getDefault();
				}
			}
		}

		logger.debugLeaving(value);

		return value;
	}

	/**
	 * This method sets the new value of the String parameter corresponding to the given
	 * parameter name.  Note the same parameter cannot be used simultaneously to describe
	 * two values of different types.
	 * 
	 * @param name
	 *  This is the name corresponding to the String parameter for which a value should
	 *  be set.
	 *
	 * @param value
	 *  This value is the value which is to be set.
	 * 
	 * @return ConfigurationStore.SetResult
	 */
	public ConfigurationStore.SetResult setString(String name, String value)
	{
		ConfigurationStore.SetResult result = ConfigurationStore.SetResult.NOT_FOUND;
		StringItem stringItem;

		logger.debugEntering(name, value);

		if (params.containsKey(name))
		{
			stringItem = (StringItem)params.get(name);

			synchronized(stringItem)
			{
				// The pattern comes from the item, as recorded at registration, and must match the
				// whole string.
				if ((stringItem.isSetRegexp() == true) &&
						(value.matches(stringItem.getRegexp()) == false))
				{
					result = ConfigurationStore.SetResult.VALIDATION_FAILED;
				} else
				{
					// Only attempt to set the string if it would be successful.
					stringItem.setValue(value);

					result = ConfigurationStore.SetResult.SUCCEEDED;
				}
			} // End of synchronized block.

			if (result == ConfigurationStore.SetResult.SUCCEEDED)
			{
				ConfigurationStore.saveParametersFile();
			}
		}

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method registers the secret parameter with the configuration file.  Once the
	 * parameter has been registered with the file, and marked as such, then and only
	 * then will it be possible for the user to either get, or set the parameter.
	 *
	 * @param name
	 *  This is the name corresponding to the secret parameter.
	 *
	 * @return boolean
	 *  this is the result of the operation.
	 */
	public boolean registerSecret(String name)
	{
		boolean result = false;
		SecretItem secretItem;

		logger.debugEntering(name);

		if (params.containsKey(name) == false)
		{
			boolean save = false;

			synchronized(_group.monitor())
			{
				secretItem = null;
				SecretItem[] secretArray = _group.getSecretArray();
				// Secrets are found by exact name in the group's secret array.
				for (int i=0; i<secretArray.length; i++)
				{
					if (secretArray[i].getName().equals(name) == true)
					{
						secretItem = secretArray[i];
						break;
					}
				}

				if (secretItem == null)
				{
					secretItem = _group.addNewSecret();
					secretItem.setName(name);

					save = true;
				}

				result = true;
			} // End of synchronized block.

			if (save == true)
			{
				ConfigurationStore.saveParametersFile();
			}

			params.put(name, secretItem);
		}

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method gets the current value of the secret parameter corresponding to the
	 * given parameter.  Note the same parameter cannot be used simultaneously to
	 * describe two values of different types.
	 *
	 * An unset secret is returned as an empty string.  The value is never written to
	 * the log.
	 * 
	 * @param name
	 *  This is the name corresponding to the secret parameter for which the value should
	 *  be retrieved.
	 */
	public String getSecret(String name)
	{
		String value = null;
		SecretItem secretItem;

		logger.debugEntering(name);

		if (params.containsKey(name))
		{
			secretItem = (SecretItem)params.get(name);

			synchronized(secretItem)
			{
				if (secretItem.isSetValue() == true)
				{
					value = secretItem.getValue();
				} else
				{
					// An unset secret reads as an empty string. Null is returned only for a name
					// that was never registered.
					value = "";
				}
			}
		}

		// The logged value is deliberately an obfuscated string.
		logger.debugLeaving("xxxx");

		return value;
	}

	/**
	 * This method sets the new value of the secret parameter corresponding to the given
	 * parameter name.  Note the same parameter cannot be used simultaneously to
	 * describe two values of different types.
	 * 
	 * @param name
	 *  This is the name corresponding to the secret parameter for which a value should
	 *  be set.
	 *
	 * @param value
	 *  This value is the value which is to be set.
	 */
	public ConfigurationStore.SetResult setSecret(String name, String value)
	{
		ConfigurationStore.SetResult result = ConfigurationStore.SetResult.NOT_FOUND;
		SecretItem secretItem;

		// The logged value is deliberately an obfuscated string.
		logger.debugEntering(name, "xxxx");

		if (params.containsKey(name))
		{
			secretItem = (SecretItem)params.get(name);

			synchronized(secretItem)
			{
				// Secrets have no validation, so every call on a registered name stores the value
				// and saves.
				secretItem.setValue(value);

				result = ConfigurationStore.SetResult.SUCCEEDED;
			} // End of synchronized block.

			if (result == ConfigurationStore.SetResult.SUCCEEDED)
			{
				ConfigurationStore.saveParametersFile();
			}
		}

		logger.debugLeaving(result);

		return result;
	}
}
