<?xml version="1.0" encoding="UTF-8"?>
<!-- Previews the classes of an XMI 1.2 (UML 1.4) model as ProvideX class code in an HTML page.
     The class text comes from the generator, xmi-1_2_to-pvx-file.xsl. -->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:UML="org.omg.xmi.namespace.UML"
    exclude-result-prefixes="UML">

  <xsl:import href="xmi-1_2_to-pvx-file.xsl"/>

  <xsl:output method="html"/>

  <xsl:template match="/">
    <html>
      <head><title>ProvideX classes</title></head>
      <body>
        <xsl:for-each select="//UML:Class[@name]">
          <h2><xsl:value-of select="@name"/></h2>
          <pre><xsl:apply-templates select="." mode="pvx"/></pre>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
