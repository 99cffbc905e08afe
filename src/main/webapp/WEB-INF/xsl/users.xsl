<?xml version="1.0" encoding="UTF-8"?>
<!-- Users (UserList): search and filter, paging, one row per user with the links to the user's pages and the
     unlock and delete buttons (<username>.unlock, <username>.delete; unlocking a dual channel user resends
     the security strings), synchronise; add and edit only when a
     repository is configured (admin="true"). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:u="http://dalrevel.com/users"
    exclude-result-prefixes="u">
  <xsl:import href="page.xsl"/>
  <xsl:param name="page" select="1"/>
  <xsl:param name="pages" select="1"/>
  <xsl:param name="search"/>
  <xsl:param name="filter"/>

  <xsl:template match="u:users" mode="title">
    <xsl:call-template name="phrase"><xsl:with-param name="id">users_title</xsl:with-param></xsl:call-template>
  </xsl:template>

  <xsl:template match="u:users" mode="body">
    <form method="get" action="{$contextPath}/users">
      <p><xsl:call-template name="phrase"><xsl:with-param name="id">users_search</xsl:with-param></xsl:call-template>:
        <input type="text" name="search" value="{$search}"/>
        <xsl:text> </xsl:text>
        <select name="filter">
          <option value=""><xsl:call-template name="phrase"><xsl:with-param name="id">users_all</xsl:with-param></xsl:call-template></option>
          <option value="locked"><xsl:if test="$filter = 'locked'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
            <xsl:call-template name="phrase"><xsl:with-param name="id">users_locked</xsl:with-param></xsl:call-template></option>
          <option value="disabled"><xsl:if test="$filter = 'disabled'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
            <xsl:call-template name="phrase"><xsl:with-param name="id">users_disabled</xsl:with-param></xsl:call-template></option>
        </select>
        <xsl:text> </xsl:text>
        <input type="submit" value="{$language//PhraseIdentifier[. = 'users_find']/following-sibling::PhraseContent[1]}"/></p>
    </form>
    <xsl:if test="$pages &gt; 1">
      <p>
        <xsl:if test="$page &gt; 1"><a href="{$contextPath}/users?page={$page - 1}">&lt;</a></xsl:if>
        <xsl:value-of select="concat(' ', $page, ' / ', $pages, ' ')"/>
        <xsl:if test="$page &lt; $pages"><a href="{$contextPath}/users?page={$page + 1}">&gt;</a></xsl:if>
      </p>
    </xsl:if>
    <form method="post" action="{$contextPath}/users">
      <input type="hidden" name="page" value="{$page}"/>
      <input type="hidden" name="search" value="{$search}"/>
      <input type="hidden" name="filter" value="{$filter}"/>
      <p>
        <xsl:if test="@admin = 'true'"><a href="{$contextPath}/edit"><xsl:call-template name="phrase"><xsl:with-param name="id">users_add</xsl:with-param></xsl:call-template></a><xsl:text> </xsl:text></xsl:if>
        <xsl:call-template name="button"><xsl:with-param name="name">synchronise</xsl:with-param><xsl:with-param name="id">users_synchronise</xsl:with-param></xsl:call-template>
      </p>
      <table>
        <tr>
          <th><xsl:call-template name="phrase"><xsl:with-param name="id">users_username</xsl:with-param></xsl:call-template></th>
          <th><xsl:call-template name="phrase"><xsl:with-param name="id">users_groups</xsl:with-param></xsl:call-template></th>
          <th><xsl:call-template name="phrase"><xsl:with-param name="id">users_state</xsl:with-param></xsl:call-template></th>
          <th/>
        </tr>
        <xsl:for-each select="u:user">
          <xsl:variable name="user" select="u:username"/>
          <tr>
            <td><xsl:value-of select="$user"/></td>
            <td><xsl:for-each select="u:groups/*">
              <xsl:call-template name="phrase"><xsl:with-param name="id" select="concat('users_', local-name())"/></xsl:call-template>
              <xsl:text> </xsl:text>
            </xsl:for-each></td>
            <td><xsl:for-each select="u:locked | u:disabled">
              <xsl:call-template name="phrase"><xsl:with-param name="id" select="concat('users_', local-name())"/></xsl:call-template>
              <xsl:text> </xsl:text>
            </xsl:for-each></td>
            <td>
              <xsl:if test="/u:users/@admin = 'true'"><a href="{$contextPath}/edit/{$user}"><xsl:call-template name="phrase"><xsl:with-param name="id">users_edit</xsl:with-param></xsl:call-template></a><xsl:text> </xsl:text></xsl:if>
              <xsl:if test="u:swivel">
                <a href="{$contextPath}/policy/{$user}"><xsl:call-template name="phrase"><xsl:with-param name="id">users_policy</xsl:with-param></xsl:call-template></a><xsl:text> </xsl:text>
                <a href="{$contextPath}/reset/{$user}/pin"><xsl:call-template name="phrase"><xsl:with-param name="id">users_reset_pin</xsl:with-param></xsl:call-template></a><xsl:text> </xsl:text>
                <a href="{$contextPath}/reset/{$user}/password"><xsl:call-template name="phrase"><xsl:with-param name="id">users_reset_password</xsl:with-param></xsl:call-template></a><xsl:text> </xsl:text>
              </xsl:if>
              <xsl:if test="u:pid"><a href="{$contextPath}/pid/{$user}"><xsl:call-template name="phrase"><xsl:with-param name="id">users_pid</xsl:with-param></xsl:call-template></a><xsl:text> </xsl:text></xsl:if>
              <xsl:if test="u:locked"><xsl:call-template name="button"><xsl:with-param name="name" select="concat($user, '.unlock')"/><xsl:with-param name="id">users_unlock</xsl:with-param></xsl:call-template></xsl:if>
              <xsl:if test="u:groups/u:dual and not(u:locked)"><xsl:call-template name="button"><xsl:with-param name="name" select="concat($user, '.unlock')"/><xsl:with-param name="id">users_resend</xsl:with-param></xsl:call-template></xsl:if>
              <xsl:if test="/u:users/@admin = 'true'"><xsl:call-template name="button"><xsl:with-param name="name" select="concat($user, '.delete')"/><xsl:with-param name="id">button_delete</xsl:with-param></xsl:call-template></xsl:if>
            </td>
          </tr>
        </xsl:for-each>
      </table>
    </form>
  </xsl:template>
</xsl:stylesheet>
