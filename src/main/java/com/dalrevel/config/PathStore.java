/*
 * Singleton registry that maps fixed names to file and directory locations under the web
 * application's WEB-INF directory. loadPaths fills the map from the servlet context path. The
 * static getPath reads from the instance created by getInstance, so getInstance and then loadPaths
 * have to run before lookups return locations.
 */
package com.dalrevel.config;

import java.util.concurrent.ConcurrentHashMap;

public class PathStore {
	private static PathStore store = null;
	private ConcurrentHashMap<String, String> paths;
	
	private PathStore() {
		paths = new ConcurrentHashMap<String, String>();		
	}
	
	public static PathStore getInstance() {
		if (store == null) {
			store = new PathStore();
		}
		return store;
	}
	
	/**
	 * Stores our known location paths
	 * 
	 * @param servletContextPath
	 */
	public void loadPaths(String servletContextPath) {
		// Using the platform separator keeps every path native. For example, context "/srv/app" on
		// a "/" system gives LanguagePath "/srv/app/WEB-INF/languages/".
		String FS = System.getProperty("file.separator");
		String basePath = servletContextPath + FS + "WEB-INF" + FS; 
		
		paths.put("ADPasswordFile", basePath + "data" + FS + "adpassword.obj");
		// Directory entries end with a separator so that callers can append a file name directly.
		paths.put("BackgroundsPath", basePath + "singleChannel" + FS + "backgrounds" + FS);
		paths.put("ConfigFile", basePath + "conf" + FS + "config.xml");
		paths.put("DatabasePath", basePath + "db" + FS);
		paths.put("FontsPath", basePath + "singleChannel" + FS + "fonts" + FS);
		paths.put("InterfaceFile", basePath + "conf" + FS + "interface.xml");
		paths.put("LanguagePath", basePath + "languages" + FS);
		paths.put("LogFile", basePath + "logs" + FS + "pinsafe.log");
		paths.put("DebugLogFile", basePath + "logs" + FS + "debug.log");
		paths.put("LogPath", basePath + "logs" + FS);
		// Only a file name pattern, with no base path.
		paths.put("LogFilePattern", "pinsafe_%g.log");
		// Stored as a prefix ending in a dot, to which callers add a suffix.
		paths.put("MessageQueueFile", basePath + "data" + FS + "messagequeue.");
		paths.put("RepositoryFile", basePath + "data" + FS + "repository.xml");
		paths.put("SingleChannelPath", basePath + "singleChannel" + FS);
		
		paths.put("ConfigTemplateFile", basePath + "xsl" + FS + "config.xsl");
		paths.put("LoginTemplateFile", basePath + "xsl" + FS + "login.xsl");
		paths.put("LogoutTemplateFile", basePath + "xsl" + FS + "logout.xsl");
		paths.put("LogTemplateFile", basePath + "xsl" + FS + "log.xsl");
		paths.put("PidUserAdminTemplateFile", basePath + "xsl" + FS + "piduser.xsl");
		paths.put("StatusTemplateFile", basePath + "xsl" + FS + "status.xsl");
		paths.put("UserAdminTemplateFile", basePath + "xsl" + FS + "users.xsl");
		paths.put("UserEditTemplateFile", basePath + "xsl" + FS + "useredit.xsl");
		paths.put("UserPolicyTemplateFile", basePath + "xsl" + FS + "userpolicy.xsl");
		paths.put("UserResetTemplateFile", basePath + "xsl" + FS + "userreset.xsl");
	}
	
	/**
	 * This method is used to retrieve any location paths we are holding
	 * 
	 * @param name
	 * @return path to the location requested or null if none
	 */
	public static String getPath(String name) {
		// Unknown names give null rather than an exception.
		String path = null;
		if (store.paths.containsKey(name)) {
			path = store.paths.get(name);
		}
		return path;
	}
}
