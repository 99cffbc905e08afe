<?xml version="1.0" encoding="UTF-8"?>
<!-- Reset (UserReset): the new PIN or password twice (<credential> and <credential>2), reset or cancel. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:r="http://dalrevel.com/user-reset"
    exclude-result-prefixes="r">
  <xsl:import href="page.xsl"/>

  <xsl:template match="r:user-reset" mode="title">
    <xsl:call-template name="phrase"><xsl:with-param name="id" select="concat('userreset_', r:credential)"/></xsl:call-template>
    <xsl:value-of select="concat(' ', r:username)"/>
  </xsl:template>

  <xsl:template match="r:user-reset" mode="body">
    <form method="post" action="{$contextPath}/reset/{r:username}/{r:credential}">
      <table>
        <tr><th><xsl:call-template name="phrase"><xsl:with-param name="id">userreset_new</xsl:with-param></xsl:call-template></th>
          <td><input type="password" name="{r:credential}" autocomplete="off"/></td></tr>
        <tr><th><xsl:call-template name="phrase"><xsl:with-param name="id">userreset_again</xsl:with-param></xsl:call-template></th>
          <td><input type="password" name="{r:credential}2" autocomplete="off"/></td></tr>
      </table>
      <p>
        <xsl:call-template name="button"><xsl:with-param name="name">reset</xsl:with-param><xsl:with-param name="id">button_ok</xsl:with-param></xsl:call-template>
        <xsl:call-template name="button"><xsl:with-param name="name">cancel</xsl:with-param><xsl:with-param name="id">button_cancel</xsl:with-param></xsl:call-template>
      </p>
    </form>
  </xsl:template>
</xsl:stylesheet>
