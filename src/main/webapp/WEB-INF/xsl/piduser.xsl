<?xml version="1.0" encoding="UTF-8"?>
<!-- PositiveID devices (UserPidEdit): each device with its sub-devices and their attributes, or its
     registration key while unregistered, a delete button per device (delete.<id>), register and cancel. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:d="http://dalrevel.com/pid-user"
    exclude-result-prefixes="d">
  <xsl:import href="page.xsl"/>

  <xsl:template match="d:pid-user" mode="title">
    <xsl:call-template name="phrase"><xsl:with-param name="id">piduser_title</xsl:with-param></xsl:call-template>
    <xsl:value-of select="concat(' ', d:username)"/>
  </xsl:template>

  <xsl:template match="d:pid-user" mode="body">
    <form method="post" action="{$contextPath}/pid/{d:username}">
      <table>
        <tr>
          <th><xsl:call-template name="phrase"><xsl:with-param name="id">piduser_device</xsl:with-param></xsl:call-template></th>
          <th><xsl:call-template name="phrase"><xsl:with-param name="id">piduser_detail</xsl:with-param></xsl:call-template></th>
          <th/>
        </tr>
        <xsl:for-each select="d:device">
          <tr>
            <td><xsl:value-of select="d:id"/></td>
            <td>
              <xsl:if test="d:key"><xsl:call-template name="phrase"><xsl:with-param name="id">piduser_key</xsl:with-param></xsl:call-template>: <xsl:value-of select="d:key"/></xsl:if>
              <xsl:for-each select="d:sub-device">
                <xsl:value-of select="d:id"/>
                <xsl:for-each select="d:attribute"><br/><xsl:value-of select="concat(d:name, ': ', d:value)"/></xsl:for-each>
                <br/>
              </xsl:for-each>
            </td>
            <td><xsl:call-template name="button"><xsl:with-param name="name" select="concat('delete.', d:id)"/><xsl:with-param name="id">button_delete</xsl:with-param></xsl:call-template></td>
          </tr>
        </xsl:for-each>
      </table>
      <p>
        <xsl:call-template name="button"><xsl:with-param name="name">register</xsl:with-param><xsl:with-param name="id">piduser_register</xsl:with-param></xsl:call-template>
        <xsl:call-template name="button"><xsl:with-param name="name">cancel</xsl:with-param><xsl:with-param name="id">button_back</xsl:with-param></xsl:call-template>
      </p>
    </form>
  </xsl:template>
</xsl:stylesheet>
