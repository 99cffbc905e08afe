package com.dalrevel.userInterface;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.LanguageStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.RepositoryManager;
import com.dalrevel.user.SwivelUserAdminInterface;

import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Superclass for Servlet classes providing common properties and functions.
 */
public class InterfaceServlet extends HttpServlet {
    /**
     * Configuration group for server language.
     */
    private static ConfigurationGroup languageGroup = ConfigurationStore.getSection("server").getGroup("language");
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(InterfaceServlet.class);
    /**
     * Used to cache the compiled xsl templates to improve performance.
     */
    private static Hashtable<String, Templates> transformerCache = new Hashtable<String, Templates>();
    /**
     * Drops every compiled stylesheet, so the next displayXml for each template rereads and
     * recompiles it from its PathStore path. Until this is called, edits to an xsl file on disk
     * are not seen.
     */
    protected void clearTransformerCache() {
        transformerCache.clear();
    }
    /**
     * Template method which sets up for transform of xml file using the specified xsl template.
     * @param request the server request
     * @param response the server response
     * @param template the xsl template to be used
     * @param xmlSource the xml or list xml stream
     * @param parameters an optional Hashtable map containing additional parameters to pass into the XSLT
     */
    protected void displayXml(HttpServletRequest request, HttpServletResponse response, String template,
            Source xmlSource, Hashtable<String, Object> parameters) {
        PrintWriter out = null;
        logger.debugEntering(response, template, xmlSource, parameters);
        response.setContentType("text/html; charset=UTF-8");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "0");
        try {
            out = response.getWriter();
            /* Instantiate a transformer that will work with a stylesheet you specify. This method call processes the
             * stylesheet into a compiled Transformer object. */
            Templates templates;
            // The cache is keyed by template name, not resolved path, and compiled Templates are
            // reused across requests.
            if (transformerCache.containsKey(template)) {
                templates = transformerCache.get(template);
            } else {
                Source xslSource = new StreamSource(PathStore.getPath(template));
                
                TransformerFactory tFactory = TransformerFactory.newInstance();
                templates = tFactory.newTemplates(xslSource);
                transformerCache.put(template, templates);
            }
            // A new Transformer is made on every call because its parameters are set per request
            // and a Transformer must not be shared between threads.
            Transformer transformer = templates.newTransformer();
            // configure parameters
            transformer.setParameter("contextPath", request.getContextPath());
            // Each file parameter goes through fileURI, so the stylesheet gets a file: URI rather
            // than a bare path.
            transformer.setParameter("languageFile", fileURI(LanguageStore.getLanguageFilename()));
            transformer.setParameter("configFile", fileURI(PathStore.getPath("ConfigFile")));
            transformer.setParameter("interfaceFile", fileURI(PathStore.getPath("InterfaceFile")));
            // Nothing is inserted between LanguagePath and the name, so LanguagePath must end with
            // a separator. For example, language "en" gives LanguagePath + "help.en.xml".
            String helpFile = fileURI(PathStore.getPath("LanguagePath") + "help." + 
                    languageGroup.getString("language") + ".xml");
            transformer.setParameter("helpFile", helpFile);
            // Caller parameters are applied after the standard ones, so a map key such as
            // "contextPath" overrides the standard value.
            if (parameters != null) {
                for (String param : parameters.keySet()) {
                    transformer.setParameter(param, parameters.get(param));
                }
            }
            /* Now, transform the xml file to the outputstream. */
            transformer.transform(xmlSource, new StreamResult(out));
        } catch (Exception e) {
            // out is null only when getWriter itself failed, and then nothing is written.
            // Otherwise the exception message and stack trace go into the page body.
            if (out != null) {
                out.write(e.getMessage());
                e.printStackTrace(out);
            }
        } finally {
            // Closing the writer commits the response, so nothing can be written to it after this
            // method returns.
            if (out != null) {
                out.close();
            }
        }
        logger.debugLeaving();
    }

    /**
     * Template method which sets up for transform of xml file using the specified xsl template.
     * @param request the server request
     * @param response the server response
     * @param template the xsl template to be used
     * @param xml the xml or list xml string
     * @param parameters an optional Hashtable map containing additional parameters to pass into the XSLT
     */
    protected void displayXml(HttpServletRequest request, HttpServletResponse response, String template, String xml,
            Hashtable<String, Object> parameters) {
        logger.debugEntering(request, response, template, xml, parameters);
        // The string form only wraps xml in a reader; a null xml fails here with a
        // NullPointerException before any transform.
        StreamSource xmlSource = new StreamSource(new StringReader(xml));
        displayXml(request, response, template, xmlSource, parameters);
        logger.debugLeaving();
    }
    /**
     * Converts filename to a valid Windows or Unix file location URI.
     * @param filePath the filename
     * @return String file URI
     * @throws URISyntaxException if the filePath is invalid
     */
    protected String fileURI(String filePath) throws URISyntaxException {
        String path = "";
        logger.debugEntering(filePath);
        // On Windows "C:\dir\f.xml" becomes "/C:/dir/f.xml", because the URI constructor needs an
        // absolute path starting with "/".
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            filePath = "/" + filePath.replace('\\', '/');
        }
        // With a host given, a path not starting with "/" throws URISyntaxException, so Unix paths
        // must be absolute. Characters not allowed in a path, such as spaces, are percent-encoded
        // (a space becomes %20).
        URI languageFileURI = new URI("file", "", filePath, null);
        path = languageFileURI.toString();
        logger.debugLeaving(path);
        return path;
    }
    /**
     * Obtain administrator name from the servlet session.
     * @param request the servlet request
     * @return the administrator's name, or null if no active session
     */
    protected String getAdmin(HttpServletRequest request) {
        String admin = null;
        logger.debugEntering(request);
        // false means no session is created; a request without one returns null rather than
        // starting a session.
        HttpSession session = request.getSession(false);
        if (session != null) {
            // get the username from the HTTP session if it exists
            admin = (String) session.getAttribute("SwivelAdmin");
        }
        logger.debugLeaving(admin);
        return admin;
    }
    /**
     * Obtain Helpdesk name from the servlet session.
     * @param request the servlet request
     * @return the Helpdesk name, or null if no active session
     */
    protected String getHelpDesk(HttpServletRequest request) {
        String helpdesk = null;
        logger.debugEntering(request);
        HttpSession session = request.getSession(false);
        if (session != null) {
            // get the username from the HTTP session if it exists
            helpdesk = (String) session.getAttribute("SwivelHelpDesk");
        }
        logger.debugLeaving(helpdesk);
        return helpdesk;
    }
    /**
     * Retrieve a single string value from a map.
     * @param map the post parameter Map from the HTTP request
     * @param name the name of the parameter to retrieve
     * @return the map value, or null if the parameter does not exist
     */
    protected String getParameter(Map map, String name) {
        String param = null;
        logger.debugEntering(map, name);
        // Request parameter maps hold String arrays. A name sent twice gives length 2 and returns
        // null, the same as an absent name.
        String[] values = (String[]) map.get(name);
        if (values != null && values.length == 1) {
            param = values[0];
        }
        logger.debugLeaving(param);
        return param;
    }
    /**
     * Obtain a reference to a repository administration module.
     * 
     * @return repos a repository module instance, or null if none are active
     */
    protected SwivelUserAdminInterface getRepositoryAdmin() {
        SwivelUserAdminInterface repos = null;
        logger.debugEntering();
        try {
            // Any failure, including a repository that does not implement
            // SwivelUserAdminInterface, yields null, so callers must check the result.
            repos = (SwivelUserAdminInterface) RepositoryManager.getRepository();
        } catch (Exception e) {
            // return null
        }
        logger.debugLeaving(repos);
        return repos;
    }
    /**
     * Obtain the selected username from the Servlet path info.
     * @param request the servlet request
     * @return the username, or null if no username is selected
     */
    protected String getUsername(HttpServletRequest request) {
        String username = null;
        logger.debugEntering(request);
        try {
            String requestURI = request.getRequestURI();
            // Example: context "/app" and URI "/app/user/alice%40x" give "user/alice%40x", parts
            // [user, alice%40x] and username "alice@x". A URI too short for the substring is
            // caught below and gives null. URLDecoder also turns '+' into a space.
            String pathInfo = requestURI.substring(request.getContextPath().length() + 1);
            if (pathInfo != null) {
                String[] pathInfoParts = pathInfo.split("/");
                if (pathInfoParts.length >= 2) {
                    username = pathInfoParts[1];
                    username = URLDecoder.decode(username, "UTF-8");
                }
            }
        } catch (Exception e) {
            username = null;
        }
        logger.debugLeaving(username);
        return username;
    }
    /**
     * Initialize the servlet.
     * @param config init parameters
     * @throws ServletException if there is a problem with the servlet
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        logger.debugEntering(config);
        // super.init must run so that getServletConfig and getServletContext work in subclasses.
        super.init(config);
        logger.debugLeaving();
    }
}
