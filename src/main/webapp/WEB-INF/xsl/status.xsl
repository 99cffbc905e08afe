<?xml version="1.0" encoding="UTF-8"?>
<!-- Status (Status): one row per item; an item with a link leads to the user list it counts. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:s="http://dalrevel.com/status"
    exclude-result-prefixes="s">
  <xsl:import href="page.xsl"/>

  <xsl:template match="s:status" mode="title">
    <xsl:call-template name="phrase"><xsl:with-param name="id">status_title</xsl:with-param></xsl:call-template>
  </xsl:template>

  <xsl:template match="s:status" mode="body">
    <table>
      <xsl:for-each select="s:item">
        <tr>
          <th><xsl:call-template name="phrase"><xsl:with-param name="id" select="concat('status_', @name)"/><xsl:with-param name="fallback" select="true()"/></xsl:call-template></th>
          <td>
            <xsl:choose>
              <xsl:when test="@link"><a href="{$contextPath}/{@link}"><xsl:value-of select="."/></a></xsl:when>
              <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
            </xsl:choose>
          </td>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>
