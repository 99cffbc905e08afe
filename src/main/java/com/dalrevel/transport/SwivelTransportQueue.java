package com.dalrevel.transport;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Message queue for a single message transport.
 * 
 *
 */
public class SwivelTransportQueue implements Runnable {
	/** The message transport used to send the messages. */
	private SwivelTransport _swivelTransport = null;
	/** The message transport's unique id */
	private String _swivelTransportID = "";
	/** Controls the thread operation */
	private boolean running;
	/** Thread is currently working */
	private boolean sendingMessage = false;
	/** The Sending started time. Used to detect when a transport is locked up */
	private long sendingStart = System.currentTimeMillis();
	/** The messages are being saved and the thread should stop */
	private boolean savingMessages = false;
	/** The queue of messages waiting to be sent */
	private ConcurrentLinkedQueue<Message> unsentMessages;
	/** The number of messages waiting to be sent */
	private AtomicLong unsentCount;
	/** The queue of messages that failed to send */
	private LinkedList<Message> failedMessages;

	/** Result of the last lock check. */
	private boolean wasLocked = false;
	/** General configuration group */
	private static ConfigurationGroup configGroup;
	
	/** PINsafe logger */
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(SwivelTransportQueue.class);
	
	static {
		configGroup = ConfigurationStore.getSection("transport").getGroup("general");
	}
	
	/**
	 * Constructor.
	 * 
	 * @param swivelTransportID The unique id of the message transport.
	 * @param swivelTransport The message transport used to send the messages.
	 */
	public SwivelTransportQueue(String swivelTransportID, SwivelTransport swivelTransport) {
		// Restores any queue saved by saveMessages for this transport id, then deletes the file.
		// The delete runs even if loading failed, so an unreadable file is discarded and no
		// messages are read from it twice.
		logger.debugEntering(swivelTransportID, swivelTransport);
		
		_swivelTransport = swivelTransport;
		_swivelTransportID = swivelTransportID;
		
		// The file path is the configured prefix, then the transport id, then ".obj".
		File savedMessages = new File(PathStore.getPath("MessageQueueFile") + _swivelTransportID + ".obj");
		if (savedMessages.isFile()) {
			try {
				FileInputStream in = new FileInputStream(savedMessages);
				ObjectInputStream is = new ObjectInputStream(in);
				unsentMessages = (ConcurrentLinkedQueue<Message>)is.readObject();
				is.close();
				in.close();
			} catch (Exception e) {
				logger.error("LOG_MESSAGEQUEUE_LOAD_FAILED", savedMessages.getPath(), e);
			}
			
			savedMessages.delete();
		}
		
		if (unsentMessages == null) {
			unsentMessages = new ConcurrentLinkedQueue<Message>();
		}
		// The send thread waits on this counter, not on the queue, so every add or poll must
		// adjust it to keep the two in step.
		unsentCount = new AtomicLong(unsentMessages.size());
		
		failedMessages = new LinkedList<Message>();
		
		logger.debugLeaving();
	}
	
	/**
	 * Checks whether sending a message is taking too long.
	 * 
	 * @return	true if sending is taking too long, false otherwise.
	 */
	public boolean isLocked() {
		logger.debugEntering();
		
		// The queue counts as locked once a single send has run longer than sendtimeout seconds.
		// For example, with sendtimeout 30 a send started at T is locked after T + 30000 ms.
		boolean result = sendingMessage && 
						 ((sendingStart + (configGroup.getLong("sendtimeout") * 1000)) < System.currentTimeMillis());
		wasLocked = result;
		
		logger.debugLeaving(result);
		return result;
	}
	
	/**
	 * Checks whether sending was locked up during the last check.
	 * 
	 * @return true if sending was locked up during the last check, false otherwise.
	 */
	public boolean wasLocked() {
		logger.debugEntering();
		logger.debugLeaving(wasLocked);
		return wasLocked;
	}
	
	/**
	 * Saves all the unsent messages to a file. This is done to save the messages from a possibly hung transport.
	 */
	public void saveMessages() {
		logger.debugEntering();
		
		synchronized (unsentMessages) {
			// The flag stops the run loop after its current batch and breaks its wait on an empty
			// queue.
			savingMessages = true;
			// Waits in steps of sendtimeout until the thread has stopped or a send has hung. A
			// hung send is not waited for.
			if (!isLocked()) {
				//Allow the timeout for the thread to complete
				do {
					//Exit if the queue thread has stopped
					if (!running) {
						break;
					}
					// This wakes a thread waiting on an empty queue so it can see savingMessages
					// and exit.
					unsentMessages.notify();
					try {
						unsentMessages.wait(configGroup.getLong("sendtimeout") * 1000);
					} catch (InterruptedException ie) {
					}
				} while (!isLocked());
			}
			
			Message failedMessage;
			// Failed messages are saved with their retry counts, so they are retried after reload.
			while ((failedMessage = failedMessages.poll()) != null) {
				unsentMessages.add(failedMessage);
				unsentCount.incrementAndGet();
			}
			
			// Nothing is written when the queue is empty. The constructor has already deleted any
			// earlier file.
			if (unsentCount.get() > 0) {
				File f = new File(PathStore.getPath("MessageQueueFile") + _swivelTransportID + ".obj");
				
				try {
					FileOutputStream out = new FileOutputStream(f);
					ObjectOutputStream os = new ObjectOutputStream(out);
					os.writeObject(unsentMessages);
					os.flush();
					os.close();
					out.close();
				} catch (Exception e) {
					logger.error("LOG_MESSAGEQUEUE_SAVE_FAILED", f.getPath(), e);
				}
			}
		}
		
		logger.debugLeaving();
	}

	/**
	 * Thread main loop.
	 */
	public void run() {
		logger.debugEntering();
		running = true;
		while (running && !savingMessages && !Thread.interrupted()) {
			//Wait for messages
			synchronized (unsentMessages) {
				// Only sendMessages and saveMessages notify. queueMessage does not, so a newly
				// queued message waits for the next sendMessages call.
				while (unsentCount.get() == 0) {
					try {
						unsentMessages.wait();
					} catch (InterruptedException ie) {
						break;
					}
					if (savingMessages) {
						break;
					}
				}
			}
			
			//Send messages
			long retryCount = configGroup.getLong("retrycount");
			boolean result;
			Message message;
			// Messages are polled outside the lock, which the concurrent queue allows while other
			// threads add to it.
			while ((message = unsentMessages.poll()) != null) {
				unsentCount.decrementAndGet();
				// isLocked reads these from another thread to detect a hung send.
				sendingStart = System.currentTimeMillis();
				sendingMessage = true;
				
				try {
					result = _swivelTransport.sendMessage(message);
				} catch (Exception e) {
					result = false;
				}
				sendingMessage = false;
				
				synchronized (unsentMessages) {
					if (!result) {
						// A message whose count starts at 0 is tried retrycount + 1 times before
						// it is dropped. For example, retrycount 2 gives three attempts.
						if (message.getRetryCount() == retryCount) {
							logger.error("LOG_MESSAGE_REMOVED", message.getUsername(), message.getDestination());
						} else {
							message.incrementRetryCount();
							// Failed messages are not retried in the same batch. They wait until
							// sendMessages or saveMessages moves them back.
							failedMessages.add(message);
							logger.warn("LOG_MESSAGE_RETRY", message.getUsername(), message.getDestination());
						}
					} else {
						logger.info("LOG_MESSAGE_SENT", message.getUsername(), message.getDestination());
					}
				}
			}
		}
		
		running = false;
		// This wakes saveMessages if it is waiting for the thread to stop.
		synchronized (unsentMessages) {
			unsentMessages.notify();
		}
		
		logger.debugLeaving();
	}

	/**
	 * Wakes the queue thread to send the waiting messages.
	 */
	public void sendMessages() {
		logger.debugEntering();
		synchronized (unsentMessages) {
			//Requeue the failed messages
			Message failedMessage;
			// Requeued messages keep their incremented retry counts.
			while ((failedMessage = failedMessages.poll()) != null) {
				queueMessage(failedMessage);
			}
			unsentMessages.notify();
		}
		logger.debugLeaving();
	}
	
	/**
	 * Queues a message to be sent.
	 * 
	 * @param message The message to be sent.
	 */
	public void queueMessage(Message message) {
		logger.debugEntering(message);
		// The message is added before the count is incremented, so the count never runs ahead of
		// the queue.
		unsentMessages.add(message);
		unsentCount.incrementAndGet();
		
		logger.info("LOG_MESSAGE_ADDED_TO_QUEUE", message.getUsername(), message.getDestination());
		logger.debugLeaving();
	}
}
