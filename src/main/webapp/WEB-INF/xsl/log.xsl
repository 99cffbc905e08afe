<?xml version="1.0" encoding="UTF-8"?>
<!-- Log viewer (LogViewer): the events of the XML log file number $index of $count, newest first, of level
     $filter (all when empty). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:log4j="http://jakarta.apache.org/log4j/"
    exclude-result-prefixes="log4j">
  <xsl:import href="page.xsl"/>
  <xsl:param name="filter"/>
  <xsl:param name="index" select="0"/>
  <xsl:param name="count" select="1"/>
  <xsl:param name="filename"/>

  <xsl:template match="log4j:eventSet" mode="title">
    <xsl:call-template name="phrase"><xsl:with-param name="id">log_title</xsl:with-param></xsl:call-template>
    <xsl:value-of select="concat(' ', $filename)"/>
  </xsl:template>

  <xsl:template match="log4j:eventSet" mode="body">
    <form method="get" action="{$contextPath}/log">
      <p><xsl:call-template name="phrase"><xsl:with-param name="id">log_level</xsl:with-param></xsl:call-template>:
        <select name="filter">
          <xsl:call-template name="option"><xsl:with-param name="value">ALL</xsl:with-param><xsl:with-param name="selected" select="$filter = ''"/></xsl:call-template>
          <xsl:call-template name="option"><xsl:with-param name="value">FATAL</xsl:with-param></xsl:call-template>
          <xsl:call-template name="option"><xsl:with-param name="value">ERROR</xsl:with-param></xsl:call-template>
          <xsl:call-template name="option"><xsl:with-param name="value">WARN</xsl:with-param></xsl:call-template>
          <xsl:call-template name="option"><xsl:with-param name="value">INFO</xsl:with-param></xsl:call-template>
        </select>
        <xsl:text> </xsl:text>
        <xsl:call-template name="phrase"><xsl:with-param name="id">log_file</xsl:with-param></xsl:call-template>:
        <select name="index"><xsl:call-template name="files"/></select>
        <xsl:text> </xsl:text>
        <xsl:call-template name="button"><xsl:with-param name="name">show</xsl:with-param><xsl:with-param name="id">log_show</xsl:with-param></xsl:call-template>
        <xsl:text> </xsl:text>
        <a href="{$contextPath}/log?download=true&amp;index={$index}"><xsl:call-template name="phrase"><xsl:with-param name="id">log_download</xsl:with-param></xsl:call-template></a></p>
    </form>
    <table>
      <tr>
        <th><xsl:call-template name="phrase"><xsl:with-param name="id">log_time</xsl:with-param></xsl:call-template></th>
        <th><xsl:call-template name="phrase"><xsl:with-param name="id">log_level</xsl:with-param></xsl:call-template></th>
        <th><xsl:call-template name="phrase"><xsl:with-param name="id">log_source</xsl:with-param></xsl:call-template></th>
        <th><xsl:call-template name="phrase"><xsl:with-param name="id">log_message</xsl:with-param></xsl:call-template></th>
      </tr>
      <xsl:for-each select="log4j:event[$filter = '' or @level = $filter]">
        <xsl:sort select="@timestamp" data-type="number" order="descending"/>
        <tr>
          <td><xsl:call-template name="datetime"><xsl:with-param name="ms" select="@timestamp"/></xsl:call-template></td>
          <td><xsl:value-of select="@level"/></td>
          <td><xsl:value-of select="log4j:NDC"/></td>
          <td><xsl:value-of select="log4j:message"/></td>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>

  <xsl:template name="option">
    <xsl:param name="value"/>
    <xsl:param name="selected" select="$filter = $value"/>
    <option value="{$value}"><xsl:if test="$selected"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="$value"/></option>
  </xsl:template>

  <!-- options 0 (the current file) to $count - 1 (the oldest) -->
  <xsl:template name="files">
    <xsl:param name="i" select="0"/>
    <xsl:if test="$i &lt; $count">
      <option value="{$i}"><xsl:if test="$i = $index"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="$i"/></option>
      <xsl:call-template name="files"><xsl:with-param name="i" select="$i + 1"/></xsl:call-template>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
