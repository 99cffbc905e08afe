/*
 * Declares one callback method, reloadConfiguration, which implementers receive with the
 * ConfigurationGroup given as its source.
 */
package com.dalrevel.config;

public interface ConfigurationListener {
	public void reloadConfiguration(ConfigurationGroup source);
}
