<?xml version="1.0" encoding="UTF-8"?>
<!-- The page frame and menu every admin screen imports. A screen gives its title in mode "title" and its
     content in mode "body"; labels come from the language file. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="no"/>

  <xsl:param name="contextPath"/>
  <xsl:param name="languageFile"/>
  <xsl:param name="configFile"/>
  <xsl:variable name="language" select="document($languageFile)"/>
  <!-- false() on the screens shown before login and after logout -->
  <xsl:variable name="menu" select="true()"/>

  <xsl:template match="/">
    <html>
      <head>
        <title><xsl:apply-templates select="/*" mode="title"/></title>
        <style>table { border-collapse: collapse } td, th { border: 1px solid #999; padding: 2px 6px; text-align: left }</style>
      </head>
      <body>
        <xsl:if test="$menu">
          <p>
            <a href="{$contextPath}/status"><xsl:call-template name="phrase"><xsl:with-param name="id">menu_status</xsl:with-param></xsl:call-template></a> |
            <a href="{$contextPath}/users"><xsl:call-template name="phrase"><xsl:with-param name="id">menu_users</xsl:with-param></xsl:call-template></a> |
            <a href="{$contextPath}/config"><xsl:call-template name="phrase"><xsl:with-param name="id">menu_config</xsl:with-param></xsl:call-template></a> |
            <a href="{$contextPath}/log"><xsl:call-template name="phrase"><xsl:with-param name="id">menu_log</xsl:with-param></xsl:call-template></a> |
            <a href="{$contextPath}/logout"><xsl:call-template name="phrase"><xsl:with-param name="id">menu_logout</xsl:with-param></xsl:call-template></a>
          </p>
        </xsl:if>
        <h1><xsl:apply-templates select="/*" mode="title"/></h1>
        <xsl:apply-templates select="/*" mode="body"/>
      </body>
    </html>
  </xsl:template>

  <!-- The phrase named $id; $id itself when the language file has none (with $fallback). -->
  <xsl:template name="phrase">
    <xsl:param name="id"/>
    <xsl:param name="fallback" select="false()"/>
    <xsl:variable name="content" select="$language//PhraseIdentifier[. = $id]/following-sibling::PhraseContent[1]"/>
    <xsl:choose>
      <xsl:when test="$content or not($fallback)"><xsl:value-of select="$content"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="$id"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- A submit button named $name labelled with the phrase $id. -->
  <xsl:template name="button">
    <xsl:param name="name"/>
    <xsl:param name="id" select="$name"/>
    <xsl:variable name="label"><xsl:call-template name="phrase"><xsl:with-param name="id" select="$id"/></xsl:call-template></xsl:variable>
    <input type="submit" name="{$name}" value="{$label}"/>
  </xsl:template>

  <!-- Milliseconds since 1970 as yyyy-mm-dd hh:mm:ss UTC; nothing for an empty value. -->
  <xsl:template name="datetime">
    <xsl:param name="ms"/>
    <xsl:if test="string($ms) != ''">
      <xsl:variable name="s" select="floor($ms div 1000)"/>
      <xsl:variable name="z" select="floor($s div 86400) + 719468"/>
      <xsl:variable name="era" select="floor($z div 146097)"/>
      <xsl:variable name="doe" select="$z - $era * 146097"/>
      <xsl:variable name="yoe" select="floor(($doe - floor($doe div 1460) + floor($doe div 36524) - floor($doe div 146096)) div 365)"/>
      <xsl:variable name="doy" select="$doe - (365 * $yoe + floor($yoe div 4) - floor($yoe div 100))"/>
      <xsl:variable name="mp" select="floor((5 * $doy + 2) div 153)"/>
      <xsl:variable name="m" select="$mp + 3 - 12 * ($mp &gt;= 10)"/>
      <xsl:variable name="sod" select="$s mod 86400"/>
      <xsl:value-of select="concat($yoe + $era * 400 + ($m &lt;= 2), '-', format-number($m, '00'), '-',
          format-number($doy - floor((153 * $mp + 2) div 5) + 1, '00'), ' ', format-number(floor($sod div 3600), '00'), ':',
          format-number(floor($sod mod 3600 div 60), '00'), ':', format-number($sod mod 60, '00'), ' UTC')"/>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
