/*
 * Makes an SMTPAppender send a mail for any event at WARN or above, including ERROR and FATAL.
 */
package com.dalrevel.logging;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.TriggeringEventEvaluator;

class WarnEvaluator implements TriggeringEventEvaluator
{
	public boolean isTriggeringEvent(LoggingEvent event)
	{
		return event.getLevel().isGreaterOrEqual(Level.WARN);
	}
}
