<?xml version="1.0" encoding="UTF-8"?>
<!-- User edit (UserEdit): a new user's name (no username yet), the repository attributes (one field per
     attribute name), the groups and agents (group.<name>, agent.<name>: checked = member), the transport and
     alert groups (selects), edit-ok, edit-apply and cancel. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:e="http://dalrevel.com/user-edit"
    exclude-result-prefixes="e">
  <xsl:import href="page.xsl"/>

  <xsl:template match="e:user-edit" mode="title">
    <xsl:call-template name="phrase"><xsl:with-param name="id">useredit_title</xsl:with-param></xsl:call-template>
    <xsl:value-of select="concat(' ', e:username)"/>
  </xsl:template>

  <xsl:template match="e:user-edit" mode="body">
    <form method="post" action="{$contextPath}/edit/{e:username}">
      <table>
        <xsl:if test="not(e:username)">
          <tr><th><xsl:call-template name="phrase"><xsl:with-param name="id">users_username</xsl:with-param></xsl:call-template></th>
            <td><input type="text" name="username"/></td></tr>
        </xsl:if>
        <xsl:for-each select="e:attributes/*">
          <tr><th><xsl:call-template name="phrase"><xsl:with-param name="id" select="local-name()"/><xsl:with-param name="fallback" select="true()"/></xsl:call-template></th>
            <td><input type="text" name="{local-name()}" value="{.}"/></td></tr>
        </xsl:for-each>
        <tr><th><xsl:call-template name="phrase"><xsl:with-param name="id">users_groups</xsl:with-param></xsl:call-template></th>
          <td><xsl:for-each select="e:groups/e:group">
            <label><input type="checkbox" name="group.{.}"><xsl:if test="@member = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input>
              <xsl:value-of select="."/></label><br/>
          </xsl:for-each></td></tr>
        <tr><th><xsl:call-template name="phrase"><xsl:with-param name="id">useredit_transport</xsl:with-param></xsl:call-template></th>
          <td><xsl:call-template name="select"><xsl:with-param name="name">transport</xsl:with-param><xsl:with-param name="groups" select="e:transport-groups/e:group"/></xsl:call-template></td></tr>
        <tr><th><xsl:call-template name="phrase"><xsl:with-param name="id">useredit_alert</xsl:with-param></xsl:call-template></th>
          <td><xsl:call-template name="select"><xsl:with-param name="name">alert</xsl:with-param><xsl:with-param name="groups" select="e:transport-groups/e:group[@alert = 'true'] | e:alert-groups/e:group"/></xsl:call-template></td></tr>
        <tr><th><xsl:call-template name="phrase"><xsl:with-param name="id">useredit_agents</xsl:with-param></xsl:call-template></th>
          <td><xsl:for-each select="e:agent-groups/e:agent">
            <label><input type="checkbox" name="agent.{.}"><xsl:if test="@member = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input>
              <xsl:value-of select="."/></label><br/>
          </xsl:for-each></td></tr>
      </table>
      <p>
        <xsl:call-template name="button"><xsl:with-param name="name">edit-ok</xsl:with-param><xsl:with-param name="id">button_ok</xsl:with-param></xsl:call-template>
        <xsl:call-template name="button"><xsl:with-param name="name">edit-apply</xsl:with-param><xsl:with-param name="id">button_apply</xsl:with-param></xsl:call-template>
        <xsl:call-template name="button"><xsl:with-param name="name">cancel</xsl:with-param><xsl:with-param name="id">button_cancel</xsl:with-param></xsl:call-template>
      </p>
    </form>
  </xsl:template>

  <!-- a select of $groups (none first), the one the user is a member of selected -->
  <xsl:template name="select">
    <xsl:param name="name"/>
    <xsl:param name="groups"/>
    <select name="{$name}">
      <option value=""/>
      <xsl:for-each select="$groups">
        <option value="{.}"><xsl:if test="@member = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="."/></option>
      </xsl:for-each>
    </select>
  </xsl:template>
</xsl:stylesheet>
