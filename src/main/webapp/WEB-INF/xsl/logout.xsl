<?xml version="1.0" encoding="UTF-8"?>
<!-- Logout (AdminLogout): the title and message the servlet sends; the message phrases carry a link. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:lo="http://dalrevel.com/logout"
    exclude-result-prefixes="lo">
  <xsl:import href="page.xsl"/>
  <xsl:variable name="menu" select="false()"/>

  <xsl:template match="lo:logout" mode="title">
    <xsl:value-of select="lo:title"/>
  </xsl:template>

  <xsl:template match="lo:logout" mode="body">
    <p><xsl:value-of select="lo:message" disable-output-escaping="yes"/></p>
  </xsl:template>
</xsl:stylesheet>
