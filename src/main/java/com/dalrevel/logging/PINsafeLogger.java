/*
 * Extends the log4j Logger so callers pass phrase IDs and substitution values instead of finished
 * text, with LanguageStore.getPhrase building each message. Every level method first checks the
 * repository-wide disable level and then the logger's effective level, so a phrase is looked up
 * only for an event that will be logged. It then calls forcedLog with this class's name so
 * location info points at the caller. Instances come from the static getLogger methods, which
 * create them through PINsafeLoggerFactory.
 */
package com.dalrevel.logging;

import com.dalrevel.config.LanguageStore;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * This logging class looks up the log messages by phrase ID in the
 * LanguageStore. This class can be used from anywhere in the PINsafe
 * implementation.
 *
 */
public class PINsafeLogger extends Logger
{
	/**
	 * Passed to forcedLog so log4j skips this class's frames when it works out the caller's
	 * location.
	 */
	private static final String FQCN = PINsafeLogger.class.getName();
	private static final LoggerFactory factory = new PINsafeLoggerFactory();

	protected PINsafeLogger(String name)
	{
		super(name);
	}

	public static PINsafeLogger getLogger(String name)
	{
		// log4j returns the existing logger when the name is already known, so the cast holds only
		// when that logger was first made through this factory.
		return (PINsafeLogger)getLogger(name, factory);
	}

	public static PINsafeLogger getLogger(Class clazz)
	{
		return (PINsafeLogger)getLogger(clazz.getName(), factory);
	}


	/************************************ debug ***********************************/

	public void debug(String phraseID)
	{
		debug(phraseID, new Object[0]);
	}

	public void debug(String phraseID, Object... subs)
	{
		// Cheap checks come before the phrase lookup: the repository threshold first, then this
		// logger's effective level.
		if (repository.isDisabled(Level.DEBUG_INT))
		{
			return;
		}

		if (Level.DEBUG.isGreaterOrEqual(getEffectiveLevel()))
		{
			String message = LanguageStore.getPhrase(phraseID, subs);
			forcedLog(FQCN, Level.DEBUG, message, null);
		}
	}

	public void debugEntering()
	{
		debug("LOG_DEBUG_ENTERING");
	}

	public void debugEntering(Object... params)
	{
		if (repository.isDisabled(Level.DEBUG_INT))
		{
			return;
		}

		if (Level.DEBUG.isGreaterOrEqual(getEffectiveLevel()))
		{
			// Appends each parameter after a comma, so params ("a", null) give the phrase followed
			// by ", a, null".
			StringBuffer messageBuffer = new StringBuffer(LanguageStore.getPhrase("LOG_DEBUG_ENTERING_PARAMS"));

			for (int i = 0; i < params.length; i++)
			{
				messageBuffer.append(", ");
				if (params[i] == null)
				{
					messageBuffer.append("null");
				}
				else
				{
					messageBuffer.append(params[i].toString());
				}
			}

			forcedLog(FQCN, Level.DEBUG, messageBuffer.toString(), null);
		}
	}

	public void debugLeaving()
	{
		debug("LOG_DEBUG_LEAVING");
	}

	public void debugLeaving(Object result)
	{
		if (repository.isDisabled(Level.DEBUG_INT))
		{
			return;
		}

		if (Level.DEBUG.isGreaterOrEqual(getEffectiveLevel()))
		{
			String sub;
			if (result == null)
			{
				sub = "null";
			}
			else
			{
				sub = result.toString();
			}

			// A null result is spelled out as "null" before it is substituted into the phrase.
			String message = LanguageStore.getPhrase("LOG_DEBUG_LEAVING_RESULT", sub);
			forcedLog(FQCN, Level.DEBUG, message, null);
		}
	}


	/************************************ info ************************************/

	public void info(String phraseID)
	{
		info(phraseID, new Object[0]);
	}

	public void info(String phraseID, Throwable t)
	{
		// The throwable is passed as the single substitution, not as the event's throwable, so no
		// stack trace is attached and only what the phrase makes of it appears.
		info(phraseID, new Object[]{t});
	}

	public void info(String phraseID, Object... subs)
	{
		if (repository.isDisabled(Level.INFO_INT))
		{
			return;
		}

		if (Level.INFO.isGreaterOrEqual(getEffectiveLevel()))
		{
			String message = LanguageStore.getPhrase(phraseID, subs);
			// NUL characters in the built message become spaces; the debug methods skip this step.
			forcedLog(FQCN, Level.INFO, message.replace('\000', ' '), null);
		}
	}


	/************************************ warn ************************************/

	public void warn(String phraseID)
	{
		warn(phraseID, new Object[0]);
	}

	public void warn(String phraseID, Throwable t)
	{
		warn(phraseID, new Object[]{t});
	}

	public void warn(String phraseID, Object... subs)
	{
		if (repository.isDisabled(Level.WARN_INT))
		{
			return;
		}

		if (Level.WARN.isGreaterOrEqual(getEffectiveLevel()))
		{
			String message = LanguageStore.getPhrase(phraseID, subs);
			forcedLog(FQCN, Level.WARN, message.replace('\000', ' '), null);
		}
	}


	/************************************ error ***********************************/

	public void error(String phraseID)
	{
		error(phraseID, new Object[0]);
	}

	public void error(String phraseID, Throwable t)
	{
		error(phraseID, new Object[]{t});
	}

	public void error(String phraseID, Object... subs)
	{
		if (repository.isDisabled(Level.ERROR_INT))
		{
			return;
		}

		if (Level.ERROR.isGreaterOrEqual(getEffectiveLevel()))
		{
			String message = LanguageStore.getPhrase(phraseID, subs);
			forcedLog(FQCN, Level.ERROR, message.replace('\000', ' '), null);
		}
	}


	/************************************ fatal ***********************************/

	public void fatal(String phraseID)
	{
		fatal(phraseID, new Object[0]);
	}

	public void fatal(String phraseID, Object... subs)
	{
		if (repository.isDisabled(Level.FATAL_INT))
		{
			return;
		}

		if (Level.FATAL.isGreaterOrEqual(getEffectiveLevel()))
		{
			String message = LanguageStore.getPhrase(phraseID, subs);
			forcedLog(FQCN, Level.FATAL, message.replace('\000', ' '), null);
		}
	}



	/**
	 * These return the same loggers as the getLogger overloads, typed as plain Logger.
	 */
	public static Logger getLogger_2(Class clazz) {
		return (Logger)getLogger(clazz);
	}

	public static Logger getLogger_3(String name) {
		return (Logger)getLogger(name);
	}
}
