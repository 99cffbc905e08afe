/*
 * Serves a log file to a signed-in admin or helpdesk user, either rendered as an HTML page through
 * an XSLT template or streamed as a file download. The request's index parameter picks the file:
 * index 0 is the current log, and index n above 0 is the rolled-over file with ".n" appended to
 * its path. For viewing, logXml wraps the file in a small XML document that pulls the file in as
 * an external entity. A SAX reader then parses that document, and displayXml transforms it.
 */
package com.dalrevel.userInterface;

import com.dalrevel.config.PathStore;
import com.dalrevel.logging.PINsafeLogger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.log4j.NDC;
import org.apache.log4j.xml.Log4jEntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LogViewer extends InterfaceServlet {
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(LogViewer.class);
    /**
     * Handle get requests by displaying or downloading the selected log file.
     * @param request the servlet request
     * @param response the servlet response
     * @throws ServletException if there is a problem with the servlet
     * @throws IOException if there is a problem writing to the ServletOutputStream
     * @throws MalformedURLException if there is a problem with the url
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException,
            MalformedURLException {
        // set the interface character set
        request.setCharacterEncoding("UTF8");
        // The client address, and after sign-in the user name, go on the log4j nested diagnostic
        // context; the NDC.clear at the end of doGet removes both entries.
        NDC.push(request.getRemoteAddr());
        logger.debugEntering(request, response);
        String admin = getAdmin(request);
        // The admin name is tried first, so a helpdesk name is used only when no admin is in the
        // session.
        if (admin == null) {
            admin = getHelpDesk(request);
        }
        if (admin == null) {
            response.sendRedirect(request.getContextPath());
        } else {
            NDC.push(admin);
            // These no-cache headers cover the download branch too; displayXml sets them again for
            // the HTML view.
            response.setHeader("Cache-Control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");
            int index = 0;
            String indexText = request.getParameter("index");
            if (indexText != null) {
                try {
                    // A non-numeric index falls back to 0. A negative index also opens the current
                    // file, because only values above 0 add a suffix: index=3 opens "<LogFile>.3".
                    index = Integer.valueOf(indexText);
                } catch (Exception e) {
                    // index = 0
                }
            }
            String logFilePath = PathStore.getPath("LogFile");
            File logFile;
            if (index > 0) {
                logFile = new File(logFilePath + "." + index);
            } else {
                logFile = new File(logFilePath);
            }
            if (request.getParameter("download") == null) {
                response.setContentType("text/html; charset=UTF-8");
                String filter = request.getParameter("filter");
                if (filter == null) {
                    filter = "";
                }
                // "ALL" in any case is passed to the template as an empty filter, the same as when
                // no filter is given.
                if (filter.equalsIgnoreCase("ALL")) {
                    filter = "";
                }
                // count the rolled-over log files
                int count = 1;
                // Probes ".1", ".2" and so on until a file is missing. With ".1" and ".2" present,
                // count ends at 3, the current file plus two rolled files.
                File logFile2 = new File(logFilePath + "." + count);
                while (logFile2.isFile()) {
                    count++;
                    logFile2 = new File(logFilePath + "." + count);
                }
                Hashtable<String, Object> params = new Hashtable<String, Object>();
                params.put("filter", filter);
                params.put("index", index);
                params.put("count", count);
                params.put("filename", logFile.getName());
                try {
                    SAXParserFactory pFactory = SAXParserFactory.newInstance();
                    pFactory.setNamespaceAware(true);
                    pFactory.setValidating(false);
                    SAXParser saxParser = pFactory.newSAXParser();
                    XMLReader reader = saxParser.getXMLReader();
                    // The document built by logXml names log4j.dtd in its DOCTYPE, and this
                    // resolver supplies that DTD to the parser.
                    reader.setEntityResolver(new Log4jEntityResolver());

                    // The canonical path gives fileURI an absolute path for the entity's system
                    // identifier.
                    String xml = logXml(logFile.getCanonicalPath());
                    InputSource inputSource = new InputSource(new StringReader(xml));
                    SAXSource xmlSource = new SAXSource(reader, inputSource);
                    displayXml(request, response, "LogTemplateFile", xmlSource, params);
                } catch (Exception e) {
                    // nothing is displayed
                }
                // This is logged whether or not the transform above succeeded.
                logger.info("LOG_LOG_VIEW");
            } else {
                // A missing file writes no body, so the download response is empty.
                if (logFile.isFile()) {
                    response.setContentType("text/xml; charset=UTF-8");
                    response.setContentLength((int) logFile.length());
                    response.setHeader("Content-Disposition", "attachment; filename=\"" + logFile.getName() + "\"");

                    byte[] bbuf = new byte[1024];
                    DataInputStream in = new DataInputStream(new FileInputStream(logFile));

                    ServletOutputStream out = response.getOutputStream();

                    int length = 0;
                    // Copies the file in chunks of up to 1024 bytes until read returns -1.
                    while ((in != null) && ((length = in.read(bbuf)) != -1)) {
                        out.write(bbuf, 0, length);
                    }

                    in.close();
                    out.flush();
                    out.close();

                    logger.info("LOG_LOG_DOWNLOAD", logFile.getName());
                }
            }
        }
        logger.debugLeaving();
        NDC.clear();
    }
    /**
     * Pass the filename into a template xml string.
     * 
     * @param filename the log file path
     * @return an xml document that includes the log file as an external entity
     * @throws URISyntaxException if the filename is invalid
     */
    private String logXml(String filename) throws URISyntaxException {
        logger.debugEntering(filename);
        // The log file is not parsed directly. The document declares an external entity named data
        // whose system identifier is the file's URI. It then references &data; inside a
        // log4j:eventSet root that binds the log4j namespace, so the parser places the file's
        // contents as that root's children.
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" ?>\n");
        xml.append("<!DOCTYPE log4j:eventSet SYSTEM \"log4j.dtd\" [<!ENTITY data SYSTEM \"");
        // fileURI turns Windows paths into forward-slash form with a leading slash before building
        // the file URI.
        xml.append(fileURI(filename));
        xml.append("\">]>\n");
        xml.append("<log4j:eventSet version=\"1.2\" xmlns:log4j=\"http://jakarta.apache.org/log4j/\">");
        xml.append("&data;");
        xml.append("</log4j:eventSet>");
        String xmlString = xml.toString();
        logger.debugLeaving(xmlString);
        return xmlString;
    }

}
