package com.dalrevel.utility;

import com.dalrevel.logging.PINsafeLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.NDC;

/**
 * Base class for all XML servlets. Abstracts the similarities of processing
 * request/response for doGet and doPost to a processRequest method which
 * descendent classes have to implement.
 */
public abstract class XmlServlet extends HttpServlet
{
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(XmlServlet.class);

    /**
     * Processes HTTP <code>GET</code> requests.
     *
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // This must run before the first parameter or body read. Otherwise the container's default
        // encoding is already fixed for this request.
        request.setCharacterEncoding("UTF8");
        // Every log line written while handling this request is tagged with the caller's address.
        NDC.push(request.getRemoteAddr());
        logger.debugEntering(request, response);
        processRequest(request, response);
        logger.debugLeaving(null);
        // This clears the whole context rather than popping one entry, so the reused container
        // thread starts its next request untagged.
        NDC.clear();
    }

    /**
     * Processes HTTP <code>POST</code> requests.
     *
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // This is the same sequence as doGet, and the two should be kept in step.
        request.setCharacterEncoding("UTF8");
        NDC.push(request.getRemoteAddr());
        logger.debugEntering(request, response);
        processRequest(request, response);
        logger.debugLeaving(null);
        NDC.clear();
    }

    /**
     * Abstract method to be overidden
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    abstract protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    /**
     * Fetch the XML from the appropriate location in the request object. If
     * there is a query string, the XML is taken from it; otherwise it is read
     * from the body.
     *
     * @param request
     * @return xmlData
     */
    protected String getRequestXML(HttpServletRequest request)
    {
        logger.debugEntering(request);
        String xmlData;

        try
        {
            String queryString = request.getQueryString();

            // An empty query string counts as absent, so reading falls through to the request
            // body.
            if ((queryString != null) && (queryString.length() > 0))
            {
                // A named xml parameter wins. Without it, the entire query string is taken as the
                // XML.
                xmlData = request.getParameter("xml");

                if (xmlData == null)
                {
                    xmlData = URLDecoder.decode(queryString, "UTF-8");
                }
            }
            else
            {
                StringBuffer xmlBuffer = new StringBuffer();

                BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
                char[] tmp = new char[1024];
                int read;

                // Reads up to 1024 characters per pass until the end of the stream.
                while ((read = in.read(tmp, 0, tmp.length)) > 0)
                {
                    xmlBuffer.append(tmp, 0, read);
                }

                // The body is URL-decoded as well. A literal plus sign in the XML becomes a space,
                // and a stray percent sign makes decoding fail.
                xmlData = URLDecoder.decode(xmlBuffer.toString(), "UTF-8");
            }
        }
        catch (Exception e)
        {
            // Any read or decode failure returns null instead of throwing, so callers must check
            // for null.
            xmlData = null;
        }

        logger.debugLeaving(xmlData);
        return xmlData;
    }

    /**
     * Writes outgoing XML to the response stream
     *
     * @param response
     *            HttpServletResponse
     * @param responseXML
     *            Outoing XML as a string
     * @throws IOException
     */
    protected void writeResponseXML(HttpServletResponse response, String responseXML) throws IOException
    {
        logger.debugEntering(response, responseXML);
        response.setContentType("text/xml");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Pragma", "no-cache");
        // An expiry at the epoch, together with the two headers above, keeps HTTP/1.0 and 1.1
        // caches from storing the reply.
        response.setDateHeader("Expires", 0);

        PrintWriter out = response.getWriter();
        out.write(responseXML);
        out.flush();
        // Closing commits the response, so nothing can be written after this call.
        out.close();
        logger.debugLeaving();
    }

}
