package com.dalrevel.config;

import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.xmlconfig.Choice;
import com.dalrevel.xmlconfig.Choice.Option;
import com.dalrevel.xmlconfig.Group;

import java.util.Hashtable;

/**
 * This class is designed to be a wrapper around the generated XML bindings, to create an
 * easy and stable way to access the parameter file. The class also manages generated
 * parameters.
 * 
 */
public class ConfigurationChoice
{
	/**
	 * Entry and exit of each public method are traced through this logger at debug level.
	 */
	private static PINsafeLogger logger = PINsafeLogger.getLogger(ConfigurationChoice.class);

	/**
	 * This hashtable is used to determine at the time that the configuration is being
	 * loaded whether we are monitoring the options.  The names of the options determine
	 * the keys.  Options which are read from the configuration, but are not currently
	 * specified in the code will not be available in this hashtable.
	 */
	private Hashtable<String,Option> options;

	/**
	 * This points to the option which is currently selected.
	 */
	private Option selectedOption;

	/**
	 * This points to the option which is currently the default.
	 */
	private Option defaultOption;

	/**
	 * This is the XmlBeans created parameter that is being wrapped by this
	 * ConfigurationChoice.  Note that this doesn't correspond strictly with the
	 * options stored by the above options hashtable.  The XMLBeans list will only show
	 * the options that have been read so far.  Whereas the options hashtable will show
	 * only the options that have been requested so far by the application.  If the
	 * application asks for parameters after the parameters file is loaded, then these
	 * two sets will be equivalent.
	 */
	private Choice _choice;

	/**
	 * This is the constructor for a ConfigurationChoice.
	 *
	 * @param group
	 *  The Group object to which the needs to be added. If it does not exist it will be
	 *  created.
	 * @param name
	 *  The "name" of this configuration Parameter, something short that helps to
	 *  identify this parameter (within its section) to the user viewing the Parameters
	 *  file.
	 */
	public ConfigurationChoice(Group group, String name)
	{
		boolean save = false;

		logger.debugEntering(group, name);

		// Fetch the parameter from the parameters file.
		synchronized (group.monitor())
		{
			// The lookup is by name in the group's existing choices. It runs under the group
			// monitor so that two wrappers for the same name cannot both miss and each add a
			// duplicate choice.
			_choice = (Choice) ConfigurationStore.getItem(group.getChoiceArray(), name);

			if (_choice == null)
			{      
				// If we have got this far, the parameter does NOT exist
				// in the parameters file, so we add it.

				_choice = group.addNewChoice();
				_choice.setName(name);

				save = true;
			}
		} // End of synchronized block.

		// The file is written after the monitor is released, so the disk write never holds up
		// other users of the group.
		if (save == true)
		{
			ConfigurationStore.saveParametersFile();
		}

		// These start empty even when the choice already exists in the file. They are only filled
		// as registerOption is called, so getValue knows nothing about the file's options until
		// then.
		options = new Hashtable<String,Option>();
		selectedOption = null;
		defaultOption = null;

		logger.debugLeaving();

		return;
	}

	/**
	 * This method removes all the options for this choice parameter.
	 */
	public void clearOptions()
	{
		logger.debugEntering();

		synchronized(_choice.monitor())
		{
			Option[] emptyOptions = new Option[0];

			_choice.setOptionArray(emptyOptions);

			options.clear();

			selectedOption = null;
			defaultOption = null;
		}

		logger.debugLeaving();

		return;
	}

	/**
	 * The method returns the selected option in this ConfigurationChoice object.
	 * Note this method only works due to the fact that only one option can be selected
	 * at any one time.
	 *
	 * This method is compatible with the previous parameters file format.
	 *
	 * @return the value returned is null in the situation where no option is selected.
	 */
	public String getValue()
	{
		return getValue(true);
	}

	/**
	 * The method returns the selected option in this ConfigurationChoice object.
	 * Note this method only works due to the fact that only one option can be selected
	 * at any one time.
	 *
	 * The selected option is returned first, then the default option.  If neither is
	 * known, the option list is searched: in compatibility mode the first registered
	 * option is returned, otherwise the first option marked as selected.
	 *
	 * @param compatibility
	 *  Indicates whether a value is required based on the previous style of parameters
	 *  file that was supported.
	 *
	 * @return the value returned is null in the situation where no option can be found.
	 */
	public String getValue(boolean compatibility)
	{
		String value = null;

		logger.debugEntering();

		synchronized (_choice.monitor())
		{
			// The order of precedence is the selected option, then the default option, then a
			// search of the option list.
			if (selectedOption != null)
			{
				value = selectedOption.getStringValue();
			} else if (defaultOption == null)
			{
				// This loop only runs when neither a selected nor a default option has been found
				// among the registered options.
				for (int i=0; i<_choice.sizeOfOptionArray(); i++)
				{
					Option o = _choice.getOptionArray(i);
					String tmpValue = o.getStringValue();

					boolean found;
					if (compatibility == true)
					{
						// In compatibility mode the first option in file order that has also been
						// registered wins. Options present only in the file are skipped.
						found = options.containsKey(tmpValue);
					} else 
					{
						// Otherwise the first option carrying a selected attribute wins, whatever
						// its value and whether or not it was registered.
						found = o.isSetSelected();
					}

					if (found == true)
					{
						value = tmpValue;
						break;
					}
				}
			} else
			{
				value = defaultOption.getStringValue();
			}
		}

		logger.debugLeaving(value);

		return value;
	}

	/**
	 * This method registers an option with the current parameter.  Options are allocated
	 * one by one by a user of the ConfigurationChoice object.  Each allocated option
	 * causes the updating of the parameters file, and the initialisation of the
	 * ConfigruationChoice object.
	 *
	 * @param value
	 *  This is the value of the option to be registered with the parameter file.  This
	 *  string is used to identify the option to a person editing the parameters file.
	 * 
	 * @return boolean
	 *  true if the option was successfully registered.
	 */
	public boolean registerOption(String value)
	{
		boolean result = false;

		logger.debugEntering(value);

		result = registerOption(value,false);

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method registers an option with the current parameter.  Options are allocated
	 * one by one by a user of the ConfigurationChoice object.  Each allocated option
	 * causes the updating of the parameters file, and the initialisation of the
	 * ConfigruationChoice object.
	 *
	 * @param value
	 *  This is the value of the option to be registered with the parameter file.  This
	 *  string is used to identify the option to a person editing the parameters file.
	 * @param generated
	 *  This indicates whether the option should be marked as a generated one or not.
	 *
	 * @return boolean
	 *  true if the option was successfully registered.
	 */
	public boolean registerOption(String value, boolean generated)
	{
		boolean result = false;

		logger.debugEntering(value);

		// Registering the same value twice returns false and leaves the file untouched.
		if (!options.containsKey(value))
		{
			boolean save = false;
			Option option = null;

			synchronized (_choice.monitor())
			{
				for (int i=0; i<_choice.sizeOfOptionArray(); i++)
				{
					// Matching is by exact string value, and the first matching option in file
					// order is reused.
					if (_choice.getOptionArray(i).getStringValue().equals(value))
					{
						option = _choice.getOptionArray(i);
						break;
					}
				}

				if (option == null)
				{
					option = _choice.addNewOption();
					option.setStringValue(value);

					save = true;
				}

				// The generated mark follows the latest call. Registering without the flag removes
				// a mark already in the file.
				if ((generated == true) &&
						((option.isSetGenerated() == false) ||
						(option.getGenerated() == false)))
				{
					option.setGenerated(true);
				} else if ((generated == false) &&
						(option.isSetGenerated() == true))
				{
					option.unsetGenerated();
				}

				// Only the first registered option marked default keeps the mark. Later ones lose
				// it and the file is saved, so at most one default is ever held, and registration
				// order decides which one.
				if ((option.isSetDefault() == true) &&
						(option.getDefault() == true))
				{
					if (defaultOption == null)
					{
						defaultOption = option;
					} else
					{
						option.unsetDefault();
						save = true;
					}
				}

				if (option.isSetSelected() == true)
				{
					// The rewrite to "true" is not saved on its own. It reaches the file only if a
					// later step in this call sets save.
					if (option.getSelected().equals("selected"))
					{
						// Fix compatibility issues with previous releases.
						option.setSelected("true");
					}

					// Any other selected value, or a second selected option, has its attribute
					// removed, so at most one option stays selected.
					if ((option.getSelected().equals("true")) &&
							(selectedOption == null))
					{
						selectedOption = option;
					} else
					{
						option.unsetSelected();
						save = true;
					}
				}

				options.put(value, option);
			}

			if (save == true)
			{
				ConfigurationStore.saveParametersFile();
			}

			result = true;
		}

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method registers an array of options with the current parameter.
	 *
	 * @param values
	 *  An array of strings, which need to be added as the various options for this
	 *  object's parameter.
	 *
	 * @return boolean
	 *  true if the options were successfully registered.
	 */
	public boolean registerOptions(String[] values)
	{
		boolean result = true;

		logger.debugEntering((Object) values);

		int i = 0;
		while ((result == true) && (i < values.length))
		{
			// The loop stops at the first false. A repeated value returns false, so for
			// {"a","b","a","c"}, "c" is never registered and the result is false.
			result &= registerOption(values[i]);

			i++;
		}

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method sets the default for the current parameter.  The default is only set
	 * if the given option is a valid member of the complete set of options assigned to
	 * this parameter.  If no default is set, then the getValue method will return the
	 * value from the first set option in the list.
	 *
	 * @param value
	 *  This is the value of the option to be set as the default.
	 * 
	 * @return boolean
	 *  true if the option was successfully set as the default.
	 */
	public boolean setDefault(String value)
	{
		boolean result = false;

		logger.debugEntering(value);

		// Only registered values can become the default. Any other value returns false and changes
		// nothing.
		if (options.containsKey(value))
		{
			boolean save = false;

			synchronized (_choice.monitor())
			{
				Option option = options.get(value);

				// Setting the current default again returns true without saving.
				if (defaultOption != option)
				{
					if (defaultOption != null)
					{
						// The old mark is cleared before the new one is set, which keeps a single
						// default in the file.
						if (defaultOption.isSetDefault() == true)
						{
							defaultOption.unsetDefault();
						}
					}

					option.setDefault(true);
					defaultOption = option;

					save = true;
				}
			}

			if (save == true)
			{
				ConfigurationStore.saveParametersFile();
			}

			result = true;
		}

		logger.debugLeaving(result);

		return result;
	}

	/**
	 * This method sets the selected option for this parameter.  The selection is only
	 * made if the given option is a valid member of the complete set of options assigned
	 * to this parameter.  If no selection is made, then the getValue method will return
	 * the value from the default option.  If no default has been set, then the getValue
	 * method will return the first option in the list.
	 *
	 * @param value
	 *  This is the value of the option to be selected.
	 * 
	 * @return ConfigurationStore.SetResult
	 *  this is the result of the operation.
	 */
	public ConfigurationStore.SetResult setValue(String value)
	{
		ConfigurationStore.SetResult result = ConfigurationStore.SetResult.NOT_FOUND;

		logger.debugEntering();

		// Values that have not been registered give NOT_FOUND and leave the selection as it was.
		if (options.containsKey(value))
		{
			boolean save = false;

			synchronized (_choice.monitor())
			{
				Option option = options.get(value);

				if (selectedOption != option)
				{
					if (selectedOption != null)
					{
						if (selectedOption.isSetSelected() == true)
						{
							selectedOption.unsetSelected();
						}
					}

					// The value is written as "true", the only form registerOption keeps as
					// selected.
					option.setSelected("true");
					selectedOption = option;

					save = true;
				}
			}

			if (save == true)
			{
				ConfigurationStore.saveParametersFile();
			}

			result = ConfigurationStore.SetResult.SUCCEEDED;
		}

		logger.debugLeaving(result);

		return result;
	}
}
