<?xml version="1.0" encoding="UTF-8"?>
<!-- Configuration editor (ConfigurationEditor), on config.xml itself: the index of sections and groups and,
     for the group in the path, a form whose fields are named as the servlet parses them: <type>.<item>,
     <type>.<list>.<row>.<field> (row = the number of rows appends one) and delete.<list>.<row>. Booleans are
     selects, so each posts exactly one value; secrets are filled with their value, so an untouched field
     keeps it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:cfg="http://dalrevel.com/xmlconfig"
    exclude-result-prefixes="cfg">
  <xsl:import href="page.xsl"/>
  <xsl:param name="sectionName"/>
  <xsl:param name="groupName"/>
  <xsl:param name="groupTranslationName"/>

  <xsl:template match="cfg:config" mode="title">
    <xsl:call-template name="phrase"><xsl:with-param name="id">config_title</xsl:with-param></xsl:call-template>
  </xsl:template>

  <xsl:template match="cfg:config" mode="body">
    <xsl:variable name="group" select="cfg:section[@name = $sectionName]/cfg:group[@name = $groupName]"/>
    <xsl:if test="$group">
      <h2><xsl:call-template name="label"><xsl:with-param name="id" select="$sectionName"/></xsl:call-template> /
        <xsl:call-template name="label"><xsl:with-param name="id" select="$groupTranslationName"/></xsl:call-template></h2>
      <form method="post" action="{$contextPath}/config/{$sectionName}/{$groupName}">
        <table><xsl:apply-templates select="$group/*"/></table>
        <p><xsl:call-template name="button"><xsl:with-param name="name">apply</xsl:with-param><xsl:with-param name="id">button_apply</xsl:with-param></xsl:call-template></p>
      </form>
    </xsl:if>
    <p><a href="{$contextPath}/config?download=true"><xsl:call-template name="phrase"><xsl:with-param name="id">config_download</xsl:with-param></xsl:call-template></a></p>
    <xsl:for-each select="cfg:section[not(@hidden = 'true')]">
      <h3><xsl:call-template name="label"><xsl:with-param name="id" select="@name"/></xsl:call-template></h3>
      <ul>
        <xsl:for-each select="cfg:group[not(@hidden = 'true')]">
          <li><a href="{$contextPath}/config/{../@name}/{@name}"><xsl:call-template name="label"><xsl:with-param name="id" select="@name"/></xsl:call-template></a></li>
        </xsl:for-each>
      </ul>
    </xsl:for-each>
  </xsl:template>

  <!-- a single item: its value, else its default -->
  <xsl:template match="cfg:boolean | cfg:long | cfg:string | cfg:secret">
    <tr><th><xsl:call-template name="label"><xsl:with-param name="id" select="@name"/></xsl:call-template></th>
      <td><xsl:call-template name="field">
        <xsl:with-param name="name" select="concat(local-name(), '.', @name)"/>
        <xsl:with-param name="value" select="string(cfg:value | cfg:default[not(../cfg:value)])"/>
      </xsl:call-template></td></tr>
  </xsl:template>

  <xsl:template match="cfg:choice">
    <tr><th><xsl:call-template name="label"><xsl:with-param name="id" select="@name"/></xsl:call-template></th>
      <td><select name="choice.{@name}">
        <xsl:variable name="selected" select="string((cfg:option[@selected = 'true'] | cfg:option[@default = 'true'][not(../cfg:option[@selected = 'true'])])[1])"/>
        <xsl:for-each select="cfg:option">
          <option value="{.}">
            <xsl:if test=". = $selected"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
            <xsl:value-of select="@displayValue | self::node()[not(@displayValue)]"/>
          </option>
        </xsl:for-each>
      </select></td></tr>
  </xsl:template>

  <!-- a list: one row per element, a delete button per row and an empty row that adds one -->
  <xsl:template match="cfg:list">
    <xsl:variable name="list" select="@name"/>
    <xsl:variable name="defs" select="cfg:element-def/*[self::cfg:boolean or self::cfg:long or self::cfg:string or self::cfg:secret]"/>
    <tr><th><xsl:call-template name="label"><xsl:with-param name="id" select="@name"/></xsl:call-template></th>
      <td><table>
        <tr><xsl:for-each select="$defs"><th><xsl:call-template name="label"><xsl:with-param name="id" select="@name"/></xsl:call-template></th></xsl:for-each><th/></tr>
        <xsl:for-each select="cfg:element">
          <xsl:call-template name="row"><xsl:with-param name="list" select="$list"/><xsl:with-param name="defs" select="$defs"/><xsl:with-param name="row" select="."/><xsl:with-param name="index" select="position() - 1"/></xsl:call-template>
        </xsl:for-each>
        <xsl:call-template name="row"><xsl:with-param name="list" select="$list"/><xsl:with-param name="defs" select="$defs"/><xsl:with-param name="index" select="count(cfg:element)"/></xsl:call-template>
      </table></td></tr>
  </xsl:template>

  <xsl:template name="row">
    <xsl:param name="list"/>
    <xsl:param name="defs"/>
    <xsl:param name="row" select="/.."/>
    <xsl:param name="index"/>
    <tr>
      <xsl:for-each select="$defs">
        <xsl:variable name="item" select="$row/*[local-name() = local-name(current())][@name = current()/@name]"/>
        <td><xsl:call-template name="field">
          <xsl:with-param name="name" select="concat(local-name(), '.', $list, '.', $index, '.', @name)"/>
          <xsl:with-param name="value" select="string($item/cfg:value | cfg:default[not($item/cfg:value)])"/>
        </xsl:call-template></td>
      </xsl:for-each>
      <td><xsl:if test="$row"><xsl:call-template name="button">
        <xsl:with-param name="name" select="concat('delete.', $list, '.', $index)"/><xsl:with-param name="id">button_delete</xsl:with-param>
      </xsl:call-template></xsl:if></td>
    </tr>
  </xsl:template>

  <xsl:template match="*"/>

  <!-- the form field of an item of type local-name() -->
  <xsl:template name="field">
    <xsl:param name="name"/>
    <xsl:param name="value"/>
    <xsl:choose>
      <xsl:when test="self::cfg:boolean">
        <select name="{$name}">
          <option value="true"><xsl:if test="$value = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
            <xsl:call-template name="phrase"><xsl:with-param name="id">true</xsl:with-param></xsl:call-template></option>
          <option value="false"><xsl:if test="$value != 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
            <xsl:call-template name="phrase"><xsl:with-param name="id">false</xsl:with-param></xsl:call-template></option>
        </select>
      </xsl:when>
      <xsl:when test="self::cfg:secret"><input type="password" name="{$name}" value="{$value}"/></xsl:when>
      <xsl:otherwise><input type="text" name="{$name}" value="{$value}"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- the phrase of a section, group or item name, else the name -->
  <xsl:template name="label">
    <xsl:param name="id"/>
    <xsl:call-template name="phrase"><xsl:with-param name="id" select="$id"/><xsl:with-param name="fallback" select="true()"/></xsl:call-template>
  </xsl:template>
</xsl:stylesheet>
