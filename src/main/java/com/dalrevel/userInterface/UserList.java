/*
 * Serves the help-desk user list. GET and POST both check for a help-desk identity. POST first
 * applies one delete or unlock action chosen from the submitted parameter names, or runs a user
 * synchronisation, and both then render the list through displayUsers. displayUsers takes user
 * names from the repository admin object when one is present and from SwivelDatabase otherwise,
 * applying paging, search text and a locked/disabled filter. usersXml turns those names into XML
 * with group and status markers for the UserAdminTemplateFile template, and the URL of the shown
 * page is saved in the session attribute UserList so that the edit pages can redirect back to it.
 */
package com.dalrevel.userInterface;

import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.MessageDispatcher;
import com.dalrevel.thirdParty.PositiveID;
import com.dalrevel.thirdParty.ThirdPartyManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.user.SwivelUserAdminInterface;
import com.dalrevel.user.UserSyncJob;
import com.dalrevel.utility.XmlEncoder;

import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.NDC;

public class UserList extends InterfaceServlet
{
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(UserList.class); 

	/**
	 * Users per page: page n starts at offset (n-1)*50 and holds up to 50 names, so page 3 starts
	 * at offset 100.
	 */
	private static final int PAGE_SIZE = 50;
	
	/**
	 * Removes the user from the repository and then from SwivelDatabase, logging both steps. When
	 * repos is null nothing is removed or logged; admin is only passed to the debug log.
	 */
	private void deleteUser(SwivelUserAdminInterface repos, String admin, String username)
	{
		logger.debugEntering(repos, admin, username);
		
		if (repos != null)
		{
			repos.removeUser(username);
			SwivelDatabase.removeUser(username);
		
			logger.info("LOG_USER_DELETE", username);
			logger.info("LOG_DELETE_USER_PINSAFE_DATA", username);
		}
		
		logger.debugLeaving();
	}
	
	/**
	 * Builds and renders one page of the list from the page, search and filter request parameters,
	 * then records the current URL in the session.
	 */
	private void displayUsers(HttpServletRequest request, HttpServletResponse response, SwivelUserAdminInterface repos) throws IOException
	{
		logger.debugEntering(request, response, repos);
		
		int page = 1;
		if (request.getParameter("page") != null)
		{
			try
			{ 
				// A page value that is not numeric makes valueOf throw; the empty catch keeps page
				// at 1.
				page = Integer.valueOf(request.getParameter("page"));
			}
			catch (Exception e)
			{ }
		}
		String search = request.getParameter("search");
		// Empty search and filter strings count as absent, so a blank form field does not turn off
		// paging.
		if (search != null && search.length() == 0) search = null;
		String filter = request.getParameter("filter");
		if (filter != null && filter.length() == 0) filter = null;
		
		// get the set of swivel users
		Set<String> swivelUsers = SwivelDatabase.getUsers();
		
		// get the user count
		int userCount;
		// The total is taken from the same source that supplies the paged names below, so the page
		// count fits the pages actually fetched.
		if (repos == null ) userCount = SwivelDatabase.getUserCount();
		else userCount = repos.getUserCount();
		
		// calculate the page count
		int pages = (userCount + PAGE_SIZE - 1) / PAGE_SIZE;
		// The line above is a ceiling division: 0 users gives 0 pages, raised here to 1; 50 users
		// gives 1 page and 51 gives 2. A page number above the last page is lowered to the last
		// page.
		if (pages < 1) pages = 1;
		if (page > pages) page = pages;
		
		// build the list of users to display (if searching then search, otherwise paged)
		LinkedHashSet<String> displayedUsers;
		// A filter overrides both paging and the repository: the names come from SwivelDatabase
		// only. A filter value other than locked or disabled leaves the empty set, so no users are
		// shown.
		if (filter != null)
		{
			LinkedHashSet<String> filteredUsers = new LinkedHashSet<String>();
			if (filter.equals("locked")) filteredUsers = SwivelDatabase.getLockedUsers();
			else if (filter.equals("disabled")) filteredUsers = SwivelDatabase.getDisabledUsers();
			
			if (search == null) displayedUsers = filteredUsers;
			else
			{
				displayedUsers = SwivelDatabase.getUsers(search);
				// With both a filter and a search, the search matches are cut down to the users
				// that also pass the filter.
				displayedUsers.retainAll(filteredUsers);
			}
		}	
		else if (repos == null)
		{
			if (search == null)
			{
				// Without a filter, a search returns every match unpaged, while plain browsing
				// fetches only the current page's slice.
				displayedUsers = SwivelDatabase.getUsers((page - 1) * PAGE_SIZE, PAGE_SIZE);
			}
			else
			{
				displayedUsers = SwivelDatabase.getUsers(search);
			}
		}
		else
		{
			if (search == null)
			{
				displayedUsers = repos.getUsers((page - 1) * PAGE_SIZE, PAGE_SIZE);
			}
			else 
			{
				displayedUsers = repos.getUsers(search);
			}
		}
		
		// create parameters
		Hashtable<String,Object> params = new Hashtable<String,Object>();
		params.put("page", page);
		// Paging is offered only in plain browse mode. A search or filter reports a single page
		// and echoes its criteria back to the template, using empty strings for the one that is
		// absent.
		if (search == null && filter == null)
		{
			params.put("pages", pages);
			params.put("search", "");
			params.put("filter", "");
		}
		else
		{
			params.put("pages", 1);
			if (search == null) params.put("search", ""); 
			else params.put("search", search);
			if (filter == null) params.put("filter", "");
			else params.put("filter", filter);
		}
		
		// The last argument adds admin="true" to the root element when a repository admin object
		// is present.
		String xml = usersXml(displayedUsers, swivelUsers, (repos != null));

		displayXml(request, response, "UserAdminTemplateFile", xml, params);
		
		// The saved return path keeps the query string (page, search, filter), so a redirect back
		// from an edit page restores the same view.
		String returnPath = request.getContextPath() + "/users";
		String queryString = request.getQueryString();
		if (queryString != null) returnPath += "?" + queryString;
		request.getSession().setAttribute("UserList", returnPath);
		
		logger.debugLeaving();
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		request.setCharacterEncoding("UTF8");
		// The client address and then the administrator name are pushed onto the log4j NDC;
		// NDC.clear at the end drops both, so they do not carry over to the next request on this
		// thread.
		NDC.push(request.getRemoteAddr());
		logger.debugEntering(request, response);
		
		String admin = getHelpDesk(request);
		// Without a help-desk identity the browser is sent to the context root and nothing is
		// displayed.
		if (admin == null)
		{
			response.sendRedirect(request.getContextPath());
		}
		else
		{
			NDC.push(admin);
	
			displayUsers(request, response, getRepositoryAdmin());
		}
		
		logger.debugLeaving();
		NDC.clear();		
	}
	
	/**
	 * Applies at most one action per post, then redisplays the list using the same repository
	 * object.
	 */
	@SuppressWarnings("rawtypes") 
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
			
			// delete a user if delete has been clicked
			SwivelUserAdminInterface repos = getRepositoryAdmin();
			
			// Without a synchronise parameter, the action is encoded in a parameter name of the
			// form username.delete or username.unlock. The loop stops at the first such name in
			// the parameter map's iteration order, and delete is checked before unlock.
			if (request.getParameter("synchronise") == null )
			{
				Map paramMap = request.getParameterMap();
				Set paramKeys = paramMap.keySet();
				for (Object key : paramKeys)
				{
					String name = (String)key;
					String value = getParameter(paramMap, name);
					
					if (value != null)
					{
						// lastIndexOf with a test of > 0 requires a non-empty name before the
						// suffix. "jsmith.delete" gives index 6 and user "jsmith", "a.b.delete"
						// gives "a.b", and a bare ".delete" is ignored.
						int deleteIndex = name.lastIndexOf(".delete");
						int unlockIndex = name.lastIndexOf(".unlock");
						if (deleteIndex > 0)
						{
							String username = name.substring(0, deleteIndex);
							deleteUser(repos, admin, username);
							break;
						}
						else if (unlockIndex > 0) 
						{
							String username = name.substring(0, unlockIndex);
							unlockUser(admin, username);
							break;
						}
					}
				}
			}
			else
			{
				logger.info("LOG_USER_SYNC");
				UserSyncJob usj = new UserSyncJob();
				// The sync job's execute is called directly with a null argument before the list
				// is rebuilt.
				usj.execute(null);
			}

			displayUsers(request, response, repos);
		}
			
		logger.debugLeaving(null);
		NDC.clear();
	}

	/**
	 * Clears the lock and reset counters and the LOCKED flag, and stamps the unlock time on the
	 * user's SwivelData record. A user with no record is left untouched, and admin is only passed
	 * to the debug log.
	 */
	private void unlockUser(String admin, String username) 
	{
		logger.debugEntering(admin, username);
		
		SwivelData userData = null;
		try
		{
			userData = SwivelDatabase.getUser(username);
			if (userData != null)
			{
				userData.resetLockCount();
				userData.resetResetCount();
				userData.setPolicyFlag(SwivelData.PolicyFlag.LOCKED, false);
				userData.updateTimestamp(SwivelData.Timestamp.UNLOCKED);
				
				logger.info("LOG_USER_UNLOCKED", username);
				
				// send the user a new set of security strings if they are a dual user
			    if (userData.getGroups().contains(SwivelData.Group.DUAL))
			    {
			    	MessageDispatcher.sendSecurityStrings(userData);
			    }	
			}
		}
		finally
		{
			// The record is closed in finally, so it is released even if one of the updates
			// throws.
			if (userData != null) userData.close();
		}
		
		logger.debugLeaving();
	}
	
	/**
	 * Writes one user element per displayed name, in the set's iteration order. The group and
	 * status sets are fetched once up front, so each user costs only set lookups. The groups
	 * element is written only for names in swivelUsers, while the pid, locked and disabled markers
	 * are checked for every name, and a null displayedUsers gives an empty users element.
	 */
	private String usersXml(LinkedHashSet<String> displayedUsers, Set<String> swivelUsers, boolean admin)
	{
		logger.debugEntering(displayedUsers, swivelUsers, admin);
		
		Set<String> singleUsers = SwivelDatabase.getSingleUsers();
		Set<String> dualUsers = SwivelDatabase.getDualUsers();
		Set<String> tokenUsers = SwivelDatabase.getTokenUsers();
		Set<String> adminUsers = SwivelDatabase.getAdminUsers();
		Set<String> helpdeskUsers = SwivelDatabase.getHelpdeskUsers();
		Set<String> pinlessUsers = SwivelDatabase.getPinlessUsers();
		Set<String> lockedUsers  = SwivelDatabase.getLockedUsers();
		Set<String> disabledUsers = SwivelDatabase.getDisabledUsers();
		PositiveID pid = null;
		try 
		{ 
			// If the PositiveID instance cannot be obtained or cast, pid stays null and no pid
			// markers are written.
			pid = (PositiveID) ThirdPartyManager.getThirdPartyClass("com.dalrevel.thirdParty.PositiveID");
		}
		catch (Exception e)
		{ }
		
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		if (admin) xml.append("<users admin=\"true\" xmlns=\"http://dalrevel.com/users\">");
		else xml.append("<users xmlns=\"http://dalrevel.com/users\">");
		if (displayedUsers != null)
		{
			for (String user : displayedUsers)
			{
				xml.append("<user>");
				// Each user name goes through XmlEncoder.encode; the group and status markers are
				// fixed empty elements.
				xml.append("<username>" + XmlEncoder.encode(user) + "</username>");
				if (swivelUsers.contains(user))
				{
					xml.append("<swivel/>");
					xml.append("<groups>");
					if (singleUsers.contains(user)) xml.append("<single/>");
					if (dualUsers.contains(user)) xml.append("<dual/>");
					if (tokenUsers.contains(user)) xml.append("<token/>");
					if (pinlessUsers.contains(user)) xml.append("<pinless/>");
					if (adminUsers.contains(user)) xml.append("<admin/>");
					if (helpdeskUsers.contains(user)) xml.append("<helpdesk/>");
					xml.append("</groups>");
				}
				if ((pid != null) && pid.containsUser(user))
				{
					xml.append("<pid/>");
				}
				if (lockedUsers.contains(user)) 
				{
					xml.append("<locked/>");
				}
				if (disabledUsers.contains(user)) 
				{
					xml.append("<disabled/>");
				}
				xml.append("</user>");
			}
		}
		xml.append("</users>");
		
		String xmlString = xml.toString();
		logger.debugLeaving(xmlString);
		return xmlString;
	}
}
