/*
 * Lets a help-desk administrator view and manage the PositiveID devices linked to one user. GET
 * renders the user's devices. POST either registers a new device, when a register parameter is
 * present, or deletes every device named by a parameter of the form delete.<id>, and then renders
 * the page again. Rendering goes through displayPid, which sends the browser back to the list URL
 * saved in the session when there is no user name, no PositiveID object, or the user is unknown to
 * it; otherwise it renders pidXml with PidUserAdminTemplateFile.
 */
package com.dalrevel.userInterface;

import com.pelnotor.pid.Device;
import com.pelnotor.pid.DeviceDatabase;
import com.pelnotor.pid.SubDevice;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.MessageDispatcher;
import com.dalrevel.thirdParty.PositiveID;
import com.dalrevel.thirdParty.ThirdPartyManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.XmlEncoder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.NDC;

public class UserPidEdit extends InterfaceServlet 
{
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(UserPidEdit.class); 

	/**
	 * Does the same help-desk check as doPost, then shows the device page for the user named in
	 * the request.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, MalformedURLException 
	{	
		request.setCharacterEncoding("UTF8");
		NDC.push(request.getRemoteAddr());
		logger.debugEntering(request, response);
		
		String admin = getHelpDesk(request);
		if (admin == null)
		{
			response.sendRedirect(request.getContextPath());
		}
		else
		{
			NDC.push(admin);
	
			displayPid(request, response, getPositiveID(), getUsername(request));
		}
		
		logger.debugLeaving();
		NDC.clear();
	} 

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		request.setCharacterEncoding("UTF8");
		NDC.push(request.getRemoteAddr());
		logger.debugEntering(request, response);
		
		String admin = getHelpDesk(request);
		if (admin == null)
		{
			response.sendRedirect(request.getContextPath());
		}
		else
		{
			NDC.push(admin);

			PositiveID pid = getPositiveID();
			String username = getUsername(request);
			String userList = (String)request.getSession().getAttribute("UserList");

			// A cancel, a missing user name, a missing PositiveID object or a user it does not
			// know all return to the saved list URL. The debug log and NDC cleanup are repeated
			// here because the early return skips the end of the method.
			if ((request.getParameter("cancel") != null) ||
				(username == null) ||
				(pid == null) || !pid.containsUser(username))
			{
				response.sendRedirect(userList);
				logger.debugLeaving();
				NDC.clear();
				return;
			}
			
			// Unlike the list page, every delete.<id> parameter is handled, so several devices can
			// be removed in one post.
			if (request.getParameter("register") == null)
			{
				// delete a device if clicked
				Map paramMap = request.getParameterMap();
				Set paramKeys = paramMap.keySet();
				for (Object key : paramKeys)
				{
					String name = (String)key;
					String value = getParameter(paramMap, name);
					
					if (value != null)
					{
						// The name is split at its first dot into at most two parts: "delete.42"
						// gives ["delete", "42"], and so device 42.
						String[] nameParts = name.split("\\.", 2);
						if ((nameParts.length == 2) && (nameParts[0].equals("delete")))
						{
							try
							{
								// A non-numeric id makes valueOf throw; the empty catch skips that
								// parameter and the loop goes on. The user is unlinked from the
								// device before the device record is removed.
								int deviceID = Integer.valueOf(nameParts[1]);
								pid.disassociateUser(username, deviceID);
								DeviceDatabase.removeDevice(deviceID);
								
								logger.info("LOG_DEVICE_DELETED", username, nameParts[1]);

							}
							catch (Exception e)
							{ }
						}
					}
				}
			}
			else
			{
				SwivelData userData = null;
				try
				{
					// Registration creates a device record, links it to the user, then sends its
					// key to the user through MessageDispatcher. A failure at any step is logged
					// and the page is still redisplayed, and the user record is closed in finally.
					Device d = DeviceDatabase.addDevice();
					
					pid.associateUser(username, d.getID());
					userData = SwivelDatabase.getUser(username);
					MessageDispatcher.sendDeviceKey(userData, d);
					
					logger.info("LOG_DEVICE_ALLOCATED", username, String.valueOf(d.getID()));
				}
				catch (Exception e)
				{ 
					logger.error("LOG_DEVICE_ALLOCATION_FAILED", username, e);
				}
				finally
				{
					if (userData != null) userData.close();
				}
			}

			displayPid(request, response, pid, username);
		}
		
		logger.debugLeaving();
		NDC.clear();
	}
	
	/**
	 * Looks up the PositiveID instance through ThirdPartyManager. Any exception, including a
	 * failed cast, yields null, which doPost and displayPid treat as having no PositiveID object.
	 */
	protected PositiveID getPositiveID()
	{
		PositiveID pid = null;

		logger.debugEntering();
		
		try 
		{ 
			pid = (PositiveID) ThirdPartyManager.getThirdPartyClass("com.dalrevel.thirdParty.PositiveID");
		}
		catch (Exception e)
		{ }
		
		logger.debugLeaving(pid);
		return pid;
	}
	
	private void displayPid(HttpServletRequest request, HttpServletResponse response, PositiveID pid, String username) throws IOException
	{
		logger.debugEntering(request, response, pid, username);
		
		if ((username == null) ||
			(pid == null) || !pid.containsUser(username))
		{
			response.sendRedirect((String)request.getSession().getAttribute("UserList"));
		}
		else
		{
			String xml = pidXml(pid, username);
			
			displayXml(request, response, "PidUserAdminTemplateFile", xml, null);
		}
		
		logger.debugLeaving();
	}
	
	/**
	 * Lists each of the user's device IDs that has a DeviceDatabase record and skips IDs without
	 * one. A device with sub-devices lists each sub-device's id and its attributes as name/value
	 * pairs.
	 */
	private String pidXml(PositiveID pid, String username)
	{
		logger.debugEntering(pid, username);
		
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xml.append("<pid-user xmlns=\"http://dalrevel.com/pid-user\">");
		xml.append("<username>" + XmlEncoder.encode(username) + "</username>"); 
		HashSet<Integer> deviceIDs = pid.getDeviceIDs(username);
		Iterator<Integer> deviceIDiterator = deviceIDs.iterator();
		while (deviceIDiterator.hasNext())
		{
			int deviceID = deviceIDiterator.next();
			Device d = DeviceDatabase.getDevice(deviceID);
			if (d == null) continue;
			
			xml.append("<device>");
			xml.append("<id>" + deviceID + "</id>");
			Hashtable<String,SubDevice> subDevices = d.getSubDevices();
			if ((subDevices != null) && (subDevices.size() > 0))
			{
				Iterator<SubDevice> subDeviceIterator = subDevices.values().iterator();
				while (subDeviceIterator.hasNext())
				{
					SubDevice sd = subDeviceIterator.next();
					xml.append("<sub-device>");
					xml.append("<id>" + XmlEncoder.encode(sd.getID()) + "</id>");
					Hashtable<String,String> attributes = sd.getAttributes();
					if (attributes != null)
					{
						Iterator<String> attributeIterator = attributes.keySet().iterator();
						while (attributeIterator.hasNext())
						{
							String attr = attributeIterator.next();
							xml.append("<attribute>");
							xml.append("<name>" + XmlEncoder.encode(attr) + "</name>");
							// Attribute values are wrapped in CDATA, while names go through
							// XmlEncoder.encode.
							xml.append("<value><![CDATA[" + attributes.get(attr) + "]]></value>");
							xml.append("</attribute>");
						}
					}
					xml.append("</sub-device>");
				}
			}
			else
			{
				// A device whose sub-device table is null or empty shows its registration key
				// instead of sub-devices.
				xml.append("<key>" + d.getRegistrationKey() + "</key>");
			}
			xml.append("</device>");
		}
		xml.append("</pid-user>");
		
		String xmlString = xml.toString();
		logger.debugLeaving(xmlString);
		return xmlString;
	}   
}
