package com.calvilin.radserver3.module;

import com.calvilin.radserver3.G;
import com.calvilin.radserver3.RADIUSServerException;
import com.calvilin.radserver3.radutil.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A class used to create instances of server modules.
 * A class of the same name as a module and with suffix "Impl" will be sought.
 * This class is in a subpackage of the Module class's package, named after the module.
 * The argument will be used to instantiate it.
 */
public class Module
{
	/**
	 * The package under which the implementations will be found.
	 */
	private String packageName;

	/**
	 * The server reference.
	 */
	G server;

	/**
	 * Used to determine what type of reference can be passed to the class being instantiated.
	 * If not null, must be the same object type as will be returned by getInstance.
	 */
	private Class[] serverClass;
	
	/**
	 * The server object.
	 */
	private Object[] serverObject;
	
	/**
	 * Empty constructor
	 */
	public Module()
	{
		// getPackage can return null for some class loaders. Then test rejects names without a
		// dot, and getInstance treats the name as fully qualified.
		Package pack = this.getClass().getPackage();
		packageName = ((Package)null != pack) ? pack.getName() : null;
	}

	/**
	 * Constructor
	 * @param server Reference to the server
	 */
	public Module( G server )
	{
		this();
		this.server = server;
		serverClass = new Class[1];
		// This stores the runtime class, not G, and getDeclaredConstructor matches types exactly.
		// A module constructor declared with a supertype is not found. A null server fails here.
		serverClass[0] = server.getClass();
		serverObject = new Object[] { server };
	}
	
	/**
	 * Test if the module can be instantiated
	 * @param className The module to test
	 */
	public boolean test( String className )
	{	
		// create full package name - the name can be 
		// just the last bit if it's in this package 
		// or the whole thing if somewhere else.
		String fullName;
		// A dot means the name is already fully qualified and is used unchanged.
		int index = className.indexOf('.');
		if( index >= 0 )
			fullName = className;
		else
		{
			// all the modules are in the same package.
			// find out my package name
			if( packageName == null )
				return false;
			
			// create the full name
			fullName = new StringBuffer().append(packageName).append(".").append(className).toString();
		}

		// Now attempt to load it
		try
		{
			// This also runs static initializers. Only Exception is caught, so Errors, such as a
			// failed initializer, still propagate.
			Class.forName(fullName);
		}
		catch( Exception e )
		{
			return false;
		}

        
		return true;
	}

	   
	/**
	 * Creates a module instance.
	 * If the given argument is null, tries the Module(G) constructor, then the empty one.
	 * @param className The name of the class to instantiate, without the "Impl"
	 * @param arg The value to pass to the constructor.
	 * @exception RADIUSServerException if there's an error accessing the class.
	 * @return An object or null if there's no class.
	 */
	public Object getInstance( String className, Object arg )
	throws RADIUSServerException
	{	
		// create full package name: <package>.<module>.<MODULE>Impl
		String fullName;

		if( packageName != null )
		{
			// For module "Leap" in package com.calvilin.radserver3.module this gives
			// com.calvilin.radserver3.module.leap.LEAPImpl. test builds package.name instead, so
			// the two look up different classes.
			fullName = new StringBuffer().append(packageName).append(".").append(className.toLowerCase()).append(".").append(className.toUpperCase()).append("Impl").toString();
		}
		else
			fullName = className;

		// Now attempt to load it
		// a ClassNotFound is OK here.
		// The calling method knows about this kind of thing.
		Class thisClass = null;
		try
		{
			thisClass = Class.forName(fullName);
		}
		catch( Exception e )
		{
			return null; // the caller will check, not the user.
		}

		////////////////////////
		// Creation of new instance
		////////////////////////
		
		Constructor constructor = null;
		try
		{
			// instantiate it
			if( arg != null )
			{
				// This needs an exact match on the argument's runtime class. Constructors taking a
				// supertype or an interface are not found.
				constructor = thisClass.getDeclaredConstructor(arg.getClass());
				return constructor.newInstance(arg);
			}

			if( null != serverClass ) 
			{
				// Only a missing constructor falls through to the no-arg one. Other failures reach
				// the outer handlers.
				try
				{
					constructor = thisClass.getDeclaredConstructor(serverClass);
					return constructor.newInstance(serverObject);
				}
				catch( NoSuchMethodException e )
				{
					// no constructor with G as argument
				}
			}
				
			// Exceptions thrown by a no-arg constructor here are not wrapped in
			// InvocationTargetException.
			return thisClass.newInstance();
		}
		catch( InstantiationException e )
		{
			// This branch does not throw, so an abstract class or interface ends at the final
			// return null.
			fullName = new StringBuffer().append("Module ").append(className).append(": Cannot instantiate ").append(thisClass.getName()).toString();
			if( arg != null )
				fullName = new StringBuffer().append(fullName).append(" (").append(arg.getClass().getName()).append(")").toString();
		}
		catch( IllegalArgumentException e )
		{
			fullName = new StringBuffer().append("Module ").append(className).append(": Incorrect argument to ").append(thisClass.getName()).toString();
			if( arg != null )
				fullName = new StringBuffer().append(fullName).append("(").append(arg.getClass().getName()).append(")").toString();
			
			throw new RADIUSServerException( fullName );
		}
		catch( InvocationTargetException e )
		{
			fullName = new StringBuffer().append("Module ").append(className).append(": Cannot invoke ").append(thisClass.getName()).toString();
			if( arg != null )
				fullName = new StringBuffer().append(fullName).append("(").append(arg.getClass().getName()).append(")").toString();
			
			// This is the constructor's own exception, and its stack goes into the message.
			Throwable t = e.getTargetException();
			fullName = new StringBuffer().append(fullName).append("\nCaused by ").append(Util.dumpStack(t)).toString();				
			throw new RADIUSServerException( fullName );
		}
		catch( IllegalAccessException e )
		{
			// The constructor doesn't have public
			fullName = new StringBuffer().append("Module ").append(className).append(": Cannot access ").append(thisClass.getName()).toString();
			if( arg != null )
				fullName = new StringBuffer().append(fullName).append("(").append(arg.getClass().getName()).append(")").toString();
			// getDeclaredConstructor also returns non-public constructors, so access is only
			// refused at newInstance.
			fullName = new StringBuffer().append(fullName).append(" - it may not be public.").toString();
			throw new RADIUSServerException( fullName );
		}
		catch( NoSuchMethodException e )
		{
			// No constructor taking the argument's type
			fullName = new StringBuffer().append("Module ").append(className).append(": Cannot find ").append(thisClass.getName()).toString();
			if( arg != null )
				fullName = new StringBuffer().append(fullName).append(" (").append(arg.getClass().getName()).append(")").toString();
			fullName = new StringBuffer().append(fullName).append(" - no such constructor.").toString();
			throw new RADIUSServerException( fullName );
		}
		
		// Reached only after InstantiationException.
		return null; // the class could not be instantiated
	}
}
