<?xml version="1.0" encoding="UTF-8"?>
<!-- Login (AdminLogin): first the username and password start a session, then the one-time code
     read from the session's security string logs in. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:l="http://dalrevel.com/login"
    exclude-result-prefixes="l">
  <xsl:import href="page.xsl"/>
  <xsl:variable name="menu" select="false()"/>

  <xsl:template match="l:login" mode="title">
    <xsl:call-template name="phrase"><xsl:with-param name="id">login_title</xsl:with-param></xsl:call-template>
  </xsl:template>

  <xsl:template match="l:login" mode="body">
    <form method="post" action="{$contextPath}/login">
      <xsl:choose>
        <xsl:when test="l:sessionid">
          <p><xsl:call-template name="phrase"><xsl:with-param name="id">login_otc_help</xsl:with-param></xsl:call-template></p>
          <p><img src="{$contextPath}/SCImage?sessionid={l:sessionid}" alt="SCImage"/>
            <xsl:text> </xsl:text>
            <a href="{$contextPath}/SCText?sessionid={l:sessionid}"><xsl:call-template name="phrase"><xsl:with-param name="id">login_as_text</xsl:with-param></xsl:call-template></a></p>
          <input type="hidden" name="username" value="{l:username}"/>
          <input type="hidden" name="password" value="{l:password}"/>
          <input type="hidden" name="action" value="login"/>
          <p><xsl:call-template name="phrase"><xsl:with-param name="id">login_otc</xsl:with-param></xsl:call-template>:
            <input type="password" name="otc" autocomplete="off" autofocus="autofocus"/></p>
          <p><xsl:call-template name="button"><xsl:with-param name="name">login</xsl:with-param><xsl:with-param name="id">login_submit</xsl:with-param></xsl:call-template>
            <xsl:text> </xsl:text>
            <a href="{$contextPath}/login"><xsl:call-template name="phrase"><xsl:with-param name="id">login_restart</xsl:with-param></xsl:call-template></a></p>
        </xsl:when>
        <xsl:otherwise>
          <input type="hidden" name="action" value="sessionstart"/>
          <p><xsl:call-template name="phrase"><xsl:with-param name="id">login_username</xsl:with-param></xsl:call-template>:
            <input type="text" name="username" value="{l:username}" autofocus="autofocus"/></p>
          <p><xsl:call-template name="phrase"><xsl:with-param name="id">login_password</xsl:with-param></xsl:call-template>:
            <input type="password" name="password"/></p>
          <p><xsl:call-template name="button"><xsl:with-param name="name">start</xsl:with-param><xsl:with-param name="id">login_start</xsl:with-param></xsl:call-template></p>
        </xsl:otherwise>
      </xsl:choose>
    </form>
  </xsl:template>
</xsl:stylesheet>
