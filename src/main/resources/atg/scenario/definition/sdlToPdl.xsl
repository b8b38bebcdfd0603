<?xml version="1.0"?>
<!-- Turns a scenario (SDL) document into a process (PDL) document: the <scenario> root
     becomes <process>, a segment's migrate-users becomes migrate-subjects, and everything
     else, being PDL already, is copied as it is. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="/scenario">
    <process>
      <xsl:apply-templates select="@*|node()"/>
    </process>
  </xsl:template>

  <xsl:template match="segment/@migrate-users">
    <xsl:if test="not(../@migrate-subjects)">
      <xsl:attribute name="migrate-subjects"><xsl:value-of select="."/></xsl:attribute>
    </xsl:if>
  </xsl:template>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

</xsl:stylesheet>
