/*
 * Decides whether a device's submitted sub-devices satisfy the configured device policy. Each
 * hardware category in deviceOptions has a boolean switch in the positiveid/devicepolicy
 * configuration group. check walks every category: enabled ones must have all their stored entries
 * present among the submitted ones, and disabled ones have their entries stripped from the
 * submitted table.
 */
package com.pelnotor.pid;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;

import java.util.Hashtable;

public class PolicyChecker {
	
	private static PolicyChecker instance = null;
	private static ConfigurationGroup configGroup;
	private static final String deviceOptions[] = { "BIOS", "On_Board_Device", "Processor", "System_Enclosure", "Network_Adapter", "Network_Adapter_Configuration", "Desktop_Monitor", "Computer_System", "Base_Board", "Pointing_Device", "Keyboard", "Operating_System", "Fixed_Drive", "CDROM_Drive" };
	
	/**
	 * Registers each option under its lowercased name with a default of true, so every category is
	 * checked unless configured off.
	 */
	private PolicyChecker() {
		
		configGroup = ConfigurationStore.getSection("positiveid").getGroup("devicepolicy");
		
		for(int i=0; i<deviceOptions.length; i++) {
			 configGroup.registerBoolean(deviceOptions[i].toLowerCase(), true);
		}

	}
	
	public static PolicyChecker getInstance() {
		 
		if (instance==null) {
		   instance = new PolicyChecker();
		}
		return instance;
	}
	
	/**
	 * Mutates subDevices: categories before a failing one are already stripped if disabled.
	 * Returns false at the first enabled category with a missing entry.
	 */
	public boolean check(Hashtable <String, SubDevice> subDevices, Hashtable <String, SubDevice> storedSubDevices) {
	
		for(int i=0; i<deviceOptions.length; i++) {
			String deviceName = deviceOptions[i];
			boolean checkDevice = configGroup.getBoolean(deviceName.toLowerCase());
			
			if(checkDevice) {
				if(!checkSubDevice(subDevices, storedSubDevices, deviceName)) {
					return false;
				}
			} else {
				removeSubDevice(subDevices, deviceName);
			}
		
		}
		
		return true;
		
	}

	// Sub-devices are keyed as <name>_<index>, counting up from 0
	private static boolean checkSubDevice(Hashtable <String, SubDevice> subDevices, Hashtable <String, SubDevice> storedSubDevices, String name) {

		int i=0;
		String sdName = name + "_" + i;
						
		SubDevice sd = storedSubDevices.get(sdName);
		
		// Stops at the first missing stored index, so stored Fixed_Drive_0 and Fixed_Drive_2 check
		// only Fixed_Drive_0; extra submitted entries never cause a failure.
		while(sd!=null) {
			
			if(subDevices.get(sdName)==null) {
				return false;
			}

			i++;
			sdName = name + "_" + i;
			sd = storedSubDevices.get(sdName);
			
		}
		
		return true;
		
	}

	private static void removeSubDevice(Hashtable <String, SubDevice> subDevices, String name) {

		int i=0;
		String sdName = name + "_" + i;
		
		while(subDevices.containsKey(sdName)) {

			subDevices.remove(sdName);
			i++;
			sdName = name + "_" + i;
			
		}
		
	}
	
}
