/*
 * Serves an XML device-identity endpoint over GET and POST. Each request's XML comes from the
 * body, an xml parameter or the raw query string. It is handed to PidRequestParser, and the parsed
 * action routes it to register or authenticate. Registration finds a device by its registration
 * key and stores the submitted sub-devices on it. Authentication loads a device by numeric ID,
 * lets PolicyChecker test the submitted sub-devices against the stored ones, compares keys and
 * issues a session ID on success. Responses are PIDResponse documents with a PASS or FAIL result
 * and, on failure, an optional Error code.
 */
package com.pelnotor.pid;

import com.dalrevel.utility.SessionID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PidXML extends HttpServlet {
	
	/**
	 * Error codes written into the Error element; authenticate also writes a literal
	 * PID_ERROR_DEVICE_NOT_REGISTERED code that is not listed here.
	 */
	private static final String PID_ERROR_XML = "PID_ERROR_XML";
	private static final String PID_ERROR_ACTION = "PID_ERROR_ACTION";
	private static final String PID_ERROR_NO_REGISTRATION_KEY = "PID_ERROR_NO_REGISTRATION_KEY";
	private static final String PID_ERROR_NO_DEVICE_ID = "PID_ERROR_NO_DEVICE_ID";
	private static final String PID_ERROR_NO_SUBDEVICES = "PID_ERROR_NO_SUBDEVICES";
	private static final String PID_ERROR_NO_SUBDEVICE_ID = "PID_ERROR_NO_SUBDEVICE_ID";
	private static final String PID_ERROR_NO_SUBDEVICE_KEY = "PID_ERROR_NO_SUBDEVICE_KEY";
	
	public PidXML () {
	}
	
	/**
	 * GET and POST are handled identically; the input source depends on whether a query string is
	 * present, not on the HTTP method.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	} 
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);	
	} 
	
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// The encoding is set before any parameter or body read, so getParameter decodes as UTF-8;
		// the no-cache headers keep responses that may carry a session ID from being reused.
		request.setCharacterEncoding("UTF8");
		response.setContentType("text/xml");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader ("Expires", 0);
		PrintWriter out = response.getWriter();
		PidRequestParser parser = new PidRequestParser();
		String xmlData = null;
		
		try {
			
		    String queryString = request.getQueryString();
		    
		    // With no query string the whole request body is the XML, read in 1024-byte chunks
		    // until read() returns -1.
		    if (queryString==null) {
		    	
		    	ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
		    	InputStream is = request.getInputStream();
		    	
		    	byte chunk[] = new byte [1024];
		    	int bytesRead;
		    	while ((bytesRead = is.read(chunk, 0, chunk.length)) > 0) {
		    		xmlBuffer.write(chunk, 0, bytesRead);
		    	}
		    	
		    	is.close();
		    	xmlData = new String(xmlBuffer.toByteArray(), "UTF8");
		    } else {
		    	// With a query string the xml parameter wins; if it is absent, the raw query
		    	// string itself is treated as the XML.
		    	xmlData = request.getParameter("xml");
			    if(xmlData==null) {
			    	xmlData = queryString;
			    }
		    }
		    
		    // Only raw text is URL-decoded here: the body or the raw query string, which the
		    // container has not decoded, while getParameter values already are; for example
		    // %3CPID%3E becomes <PID>, and a literal + becomes a space.
		    if(queryString==null || request.getParameter("xml")==null) {
		    	xmlData = URLDecoder.decode(xmlData, "UTF8");
		    }
		    
			parser.parse(xmlData);
		} catch (Exception e) {
			// Any failure while reading, decoding or parsing clears xmlData, so no action is
			// dispatched and only the PID_ERROR_XML response is written.
			xmlData = null;
			error(out, PID_ERROR_XML);
		}
		
		if(xmlData!=null) {
			
			String action = parser.getAction();
			
			// Action names match case-insensitively; any other action gets PID_ERROR_ACTION.
			if(action.equalsIgnoreCase("register")) {
				
				register(request.getRemoteAddr(), parser, out);
				
			} else if(action.equalsIgnoreCase("authenticate")) {
				
				authenticate(request.getRemoteAddr(), parser, out);
				
			} else {
				
				error(out, PID_ERROR_ACTION);
				
			}

		}
		
		out.flush();
		out.close();

	}
	
	/**
	 * Writes a complete FAIL document; a null or empty code omits the Error element, so register's
	 * unknown-key case answers with a bare FAIL.
	 */
	private void error(PrintWriter out, String error) {
		out.println("<?xml version=\"1.0\" ?>");
		out.println("<PIDResponse>");
		out.println("<Result>FAIL</Result>");
		if (error!=null && error.length() > 0) {
			out.print("<Error>");
			out.print(error);
			out.println("</Error>");
		}
		out.println("</PIDResponse>");
	}
	
	/**
	 * Every sub-device is validated before the database is touched, so one missing ID or key
	 * rejects the whole registration without changing any device.
	 */
	private void register(String source, PidRequestParser parser, PrintWriter out) {
		
		String registrationKey = parser.getRegistrationKey();
		Hashtable <String, SubDevice> subDevices = parser.getSubDevices();
		
		if(registrationKey==null || registrationKey.length()==0) {
			
			error(out, PID_ERROR_NO_REGISTRATION_KEY);
			
		} else if(subDevices==null || subDevices.size()==0) {

			error(out, PID_ERROR_NO_SUBDEVICES);
			
		} else {
			
			// Returns on the first bad entry; Hashtable value order is unspecified, so when
			// several entries are bad, either error code may be reported.
			Iterator iterator = subDevices.values().iterator();
			
			while(iterator.hasNext()) {
				
				SubDevice d = (SubDevice)iterator.next();
				String subDeviceID = d.getID();
				String subDeviceKey = d.getKey();
				
				if(subDeviceID==null || subDeviceID.length()==0) {
					
					error(out, PID_ERROR_NO_SUBDEVICE_ID);
					return;
					
				}
				
				if(subDeviceKey==null || subDeviceKey.length()==0) {
					
					error(out, PID_ERROR_NO_SUBDEVICE_KEY);
					return;
					
				}
				
			}
			
			// For a known key, the submitted table becomes the device's sub-devices and the
			// response returns the device's ID.
			Device device = DeviceDatabase.getDevice(registrationKey);
			
			if(device!=null) {
				device.setSubDevices(subDevices);
				device.removeRegistrationKey();
				
				out.println("<?xml version=\"1.0\" ?>");
				out.println("<PIDResponse>");
				out.println("<Result>PASS</Result>");
				out.print("<DeviceID>");
				out.print(device.getID());
				out.println("</DeviceID>");
				out.println("</PIDResponse>");
				
			} else {
				
				error(out, "");
				
			}
			
		}
		
	}
	
	/**
	 * Each early return has already written its own error document; otherwise one document at the
	 * end reports result, and any exception after the ID is parsed turns into a plain FAIL with no
	 * Error element.
	 */
	private void authenticate(String source, PidRequestParser parser, PrintWriter out) {
		
		String sessionID = "";
		boolean result = false;
		
		try {
			int deviceID = -1;
			 
			try {
				// A missing or non-numeric DeviceID such as "12a" throws here and is reported as
				// PID_ERROR_NO_DEVICE_ID.
				deviceID = Integer.valueOf(parser.getDeviceID()).intValue();
			} catch (Exception e) {
				error(out, PID_ERROR_NO_DEVICE_ID);
				return;
			}
			
			Hashtable <String, SubDevice> subDevices = parser.getSubDevices();
			
			if(subDevices==null || subDevices.size()==0) {
				
				error(out, PID_ERROR_NO_SUBDEVICES);
				return;
				
			}
			
			Device device = DeviceDatabase.getDevice(deviceID);
			
			Hashtable <String, SubDevice> storedSubDevices = null;
			
			if(device!=null) {
				
				storedSubDevices = device.getSubDevices();
				
			} 

			// Covers both an unknown device ID and a known device that has no stored sub-devices.
			if(storedSubDevices==null) {
				
				error(out, "PID_ERROR_DEVICE_NOT_REGISTERED");
				return;
				
			}
			
			PolicyChecker checker = PolicyChecker.getInstance();
			
			// check may remove entries from subDevices for policy options that are switched off,
			// so the key comparison below never sees those sub-devices.
			if(checker.check(subDevices, storedSubDevices)) {
			
				result = true;
				Iterator iterator = subDevices.values().iterator();
					
				while(iterator.hasNext()) {
					
					SubDevice subDevice = (SubDevice)iterator.next();
					
					// Keys are compared only for sub-devices present in the stored table, and
					// submitted ones without a stored match are ignored; for example, a submitted
					// Processor_0 with key A against a stored key B fails.
					SubDevice storedSubDevice = storedSubDevices.get(subDevice.getID());
					
					if(storedSubDevice!=null && !subDevice.getKey().equals(storedSubDevice.getKey())) {
						
						result = false;
						break;
						
					}
						
				}
				
			}
			
			if(result) {
				
				// device is non-null here, because a null device leaves storedSubDevices null and
				// returns above.
				sessionID = SessionID.create(parser.getDeviceID());
				device.setLastAuth(System.currentTimeMillis(), source, sessionID);
				
			}
			
		} catch (Exception e) {
			
			result = false;
			
		}
		
		
		out.println("<?xml version=\"1.0\" ?>");
		out.println("<PIDResponse>");
		
		if(result) {
			
			out.println("<Result>PASS</Result>");
			out.print("<SessionID>");
			out.print(sessionID);
			out.println("</SessionID>");
			
		} else {
			
			out.println("<Result>FAIL</Result>");
			
		}
		
		out.println("</PIDResponse>");
		
	}
	
}
