/*
 * Shows and edits three policy flags of one user (disabled, change PIN at first login, PIN never
 * expires) together with four of the user's timestamps. GET renders the page for the requested
 * user. POST returns to the saved list URL on cancel or when the user name is missing; otherwise,
 * for edit-ok or edit-apply, it writes each checkbox value into the user's SwivelData record.
 * After saving, edit-ok returns to the list, while edit-apply shows the page again. While the
 * repository general setting importdisabled is true, the disabled flag is left unchanged on save
 * and is marked not editable in the XML.
 */
package com.dalrevel.userInterface;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.XmlEncoder;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.NDC;

public class UserPolicy extends InterfaceServlet 
{
	/**
	 * The repository general group is fetched once when the class loads; importdisabled is read
	 * from it each time it is needed.
	 */
	private static ConfigurationGroup reposGroup =
		ConfigurationStore.getSection("repository").getGroup("general"); 

	private static final PINsafeLogger logger = PINsafeLogger.getLogger(UserPolicy.class); 

	/**
	 * Does the same help-desk check as doPost, then shows the policy page for the user named in
	 * the request.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException 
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
	
			displayPolicy(request, response, getUsername(request));
		}
		
		logger.debugLeaving();
		NDC.clear();		
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException 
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
	
			String username = getUsername(request);
			String userList = (String)request.getSession().getAttribute("UserList");
	
			// A cancel or a missing user name goes back to the saved list URL. The debug log and
			// NDC cleanup are repeated because the early return skips the end of the method.
			if ((request.getParameter("cancel") != null) ||
				(username == null))
			{
				response.sendRedirect(userList);
				logger.debugLeaving();
				NDC.clear();
				return;
			}
	
			String editOk = request.getParameter("edit-ok");
			String editApply = request.getParameter("edit-apply");
			// Only edit-ok and edit-apply write changes; a post with neither simply redisplays the
			// page.
			if ( editOk != null || editApply != null)
			{
				// get the user information
				SwivelData userData = SwivelDatabase.getUser(username);
				try
				{
					// disable or enable the user (unless this is not possible from this 
					// repository type - maybe should log a message?)
					if (!reposGroup.getBoolean("importdisabled"))
					{
						// A checkbox sends its parameter only when ticked, so an absent disabled
						// parameter means the box was cleared and the flag is turned off.
						if (request.getParameter("disabled") != null)
						{
							// Each flag is written and logged only when its value actually
							// changes, so saving an unchanged form adds no log entries.
							if (!userData.getPolicyFlag(SwivelData.PolicyFlag.DISABLED))
							{
								userData.setPolicyFlag(SwivelData.PolicyFlag.DISABLED, true);
								logger.info("LOG_USER_DISABLED", username);
							}
						}
						else
						{
							if (userData.getPolicyFlag(SwivelData.PolicyFlag.DISABLED))
							{
								userData.setPolicyFlag(SwivelData.PolicyFlag.DISABLED, false);
								logger.info("LOG_USER_ENABLED", username);
							}
						}
					}
					
					// change the CHANGEPIN_FIRST_LOGIN flag
					if (request.getParameter("changepin-first-login") != null)
					{
						// A ticked box sets CHANGEPIN_FIRST_LOGIN and a cleared box unsets it,
						// following the same change-only pattern as the disabled flag.
						if (!userData.getPolicyFlag(SwivelData.PolicyFlag.CHANGEPIN_FIRST_LOGIN))
						{
							userData.setPolicyFlag(SwivelData.PolicyFlag.CHANGEPIN_FIRST_LOGIN, true);
							logger.info("LOG_USER_CHANGEPIN_FIRST_LOGIN_SET", username);
						}
					}
					else
					{
						if (userData.getPolicyFlag(SwivelData.PolicyFlag.CHANGEPIN_FIRST_LOGIN))
						{
							userData.setPolicyFlag(SwivelData.PolicyFlag.CHANGEPIN_FIRST_LOGIN, false);
							logger.info("LOG_USER_CHANGEPIN_FIRST_LOGIN_UNSET", username);
						}
					}
					
					// change the PIN_NEVER_EXPIRES flag
					if (request.getParameter("pin-never-expires") != null)
					{
						// PIN_NEVER_EXPIRES is handled the same way; it is updated whatever
						// importdisabled says.
						if (!userData.getPolicyFlag(SwivelData.PolicyFlag.PIN_NEVER_EXPIRES))
						{
							userData.setPolicyFlag(SwivelData.PolicyFlag.PIN_NEVER_EXPIRES, true);
							logger.info("LOG_USER_PIN_NEVER_EXPIRES_SET", username);
						}
					}
					else
					{
						if (userData.getPolicyFlag(SwivelData.PolicyFlag.PIN_NEVER_EXPIRES))
						{
							userData.setPolicyFlag(SwivelData.PolicyFlag.PIN_NEVER_EXPIRES, false);
							logger.info("LOG_USER_PIN_NEVER_EXPIRES_UNSET", username);
						}
					}
				}
				finally
				{
					// close runs in finally, so the record is released even if a flag update
					// throws.
					userData.close();
				}
			}
	
			// edit-ok returns to the saved list URL; edit-apply, or a post without either button,
			// renders the page again with the stored values.
			if (editOk != null)
			{
				response.sendRedirect(userList);
			}
			else
			{
				displayPolicy(request, response, username);
			}

		}
		
		logger.debugLeaving();
		NDC.clear();
	}

	/**
	 * A missing user name, or one that SwivelDatabase does not contain, sends the browser back to
	 * the saved list URL instead of rendering.
	 */
	private void displayPolicy(HttpServletRequest request, HttpServletResponse response, String username) throws IOException
	{
		logger.debugEntering(request, response, username);
		
		if ((username == null) ||
			(!SwivelDatabase.containsUser(username)))
		{
			response.sendRedirect((String)request.getSession().getAttribute("UserList"));
		}
		else
		{
			String xml = policyXml(username);
			
			displayXml(request, response, "UserPolicyTemplateFile", xml, null);
		}
		
		logger.debugLeaving();
	}
	
	/**
	 * Timestamps are written as milliseconds since the epoch from Date.getTime, and an unset
	 * timestamp leaves its element empty. Flags are written as the text true or false.
	 */
	private String policyXml(String username)
	{
		logger.debugEntering(username);
		
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xml.append("<user-policy xmlns=\"http://dalrevel.com/user-policy\">");
		xml.append("<username>" + XmlEncoder.encode(username) + "</username>");
		SwivelData userData = SwivelDatabase.getUser(username);
		try
		{
			xml.append("<timestamps>");
			Date creationTime = userData.getTimestamp(SwivelData.Timestamp.CREATION);
			xml.append("<timestamp name=\"creation-time\">");
			if (creationTime != null) xml.append(creationTime.getTime());
			xml.append("</timestamp>");
	 		Date lastLoginTime = userData.getTimestamp(SwivelData.Timestamp.LOGIN);
	 		xml.append("<timestamp name=\"last-login-time\">");
	 		if (lastLoginTime != null) xml.append(lastLoginTime.getTime());
	 		xml.append("</timestamp>");
	 		Date lastChangePINTime = userData.getTimestamp(SwivelData.Timestamp.CHANGEPIN);
	 		xml.append("<timestamp name=\"last-changepin-time\">");
	 		if (lastChangePINTime != null) xml.append(lastChangePINTime.getTime());
	 		xml.append("</timestamp>");
	 		Date lastResetTime = userData.getTimestamp(SwivelData.Timestamp.SELF_RESET);
	 		xml.append("<timestamp name=\"last-reset-time\">");
	 		if (lastResetTime != null) xml.append(lastResetTime.getTime());
	 		xml.append("</timestamp>");
	 		xml.append("</timestamps>");
	 		
			xml.append("<flags>");
			// While importdisabled is set, the disabled flag is marked editable="false", which
			// matches doPost leaving that flag unchanged.
			if (reposGroup.getBoolean("importdisabled"))
				xml.append("<flag name=\"disabled\" editable=\"false\">");
			else
				xml.append("<flag name=\"disabled\">");
			xml.append(userData.getPolicyFlag(SwivelData.PolicyFlag.DISABLED));
			xml.append("</flag>");
			xml.append("<flag name=\"changepin-first-login\">");
			xml.append(userData.getPolicyFlag(SwivelData.PolicyFlag.CHANGEPIN_FIRST_LOGIN));
			xml.append("</flag>");
			xml.append("<flag name=\"pin-never-expires\">");
			xml.append(userData.getPolicyFlag(SwivelData.PolicyFlag.PIN_NEVER_EXPIRES));
			xml.append("</flag>");
			xml.append("</flags>");
		}
		finally
		{
			// Errors from close are ignored, so they cannot replace an exception from the try
			// block or stop the finished document from being returned.
			try
			{
				userData.close();
			}
			catch (Exception e) {}
		}
		xml.append("</user-policy>");
		
		String xmlString = xml.toString();
		logger.debugLeaving(xmlString);
		return xmlString;
	}    
}
