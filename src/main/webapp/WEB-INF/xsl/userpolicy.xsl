<?xml version="1.0" encoding="UTF-8"?>
<!-- User policy (UserPolicy): the user's timestamps and the policy flags as checkboxes named after the flag
     (checked = set; disabled when not editable), edit-ok, edit-apply and cancel. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:p="http://dalrevel.com/user-policy"
    exclude-result-prefixes="p">
  <xsl:import href="page.xsl"/>

  <xsl:template match="p:user-policy" mode="title">
    <xsl:call-template name="phrase"><xsl:with-param name="id">userpolicy_title</xsl:with-param></xsl:call-template>
    <xsl:value-of select="concat(' ', p:username)"/>
  </xsl:template>

  <xsl:template match="p:user-policy" mode="body">
    <form method="post" action="{$contextPath}/policy/{p:username}">
      <table>
        <xsl:for-each select="p:timestamps/p:timestamp">
          <tr><th><xsl:call-template name="phrase"><xsl:with-param name="id" select="concat('userpolicy_', @name)"/></xsl:call-template></th>
            <td><xsl:call-template name="datetime"><xsl:with-param name="ms" select="."/></xsl:call-template></td></tr>
        </xsl:for-each>
        <xsl:for-each select="p:flags/p:flag">
          <tr><th><xsl:call-template name="phrase"><xsl:with-param name="id" select="concat('userpolicy_', @name)"/></xsl:call-template></th>
            <td><input type="checkbox" name="{@name}">
              <xsl:if test=". = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
              <xsl:if test="@editable = 'false'"><xsl:attribute name="disabled">disabled</xsl:attribute></xsl:if>
            </input></td></tr>
        </xsl:for-each>
      </table>
      <p>
        <xsl:call-template name="button"><xsl:with-param name="name">edit-ok</xsl:with-param><xsl:with-param name="id">button_ok</xsl:with-param></xsl:call-template>
        <xsl:call-template name="button"><xsl:with-param name="name">edit-apply</xsl:with-param><xsl:with-param name="id">button_apply</xsl:with-param></xsl:call-template>
        <xsl:call-template name="button"><xsl:with-param name="name">cancel</xsl:with-param><xsl:with-param name="id">button_cancel</xsl:with-param></xsl:call-template>
      </p>
    </form>
  </xsl:template>
</xsl:stylesheet>
