<?xml version="1.0" encoding="UTF-8"?>
<!-- Previews the classes of an XMI 1.0 (UML 1.3) model as ProvideX class code in an HTML page:
     the same page and class text as xmi-1_2_to-pvx.xsl gives for XMI 1.2. -->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output method="html"/>

  <xsl:key name="id" match="*[@xmi.id]" use="@xmi.id"/>

  <xsl:template match="/">
    <html>
      <head><title>ProvideX classes</title></head>
      <body>
        <xsl:for-each select="//Foundation.Core.Class[@xmi.id]">
          <h2><xsl:value-of select="Foundation.Core.ModelElement.name"/></h2>
          <pre><xsl:apply-templates select="." mode="pvx"/></pre>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

  <!-- The class text -->
  <xsl:template match="Foundation.Core.Class" mode="pvx">
    <xsl:text>DEF CLASS "</xsl:text><xsl:value-of select="Foundation.Core.ModelElement.name"/><xsl:text>"
</xsl:text>
    <xsl:for-each select="//Foundation.Core.Generalization[Foundation.Core.Generalization.child/*/@xmi.idref = current()/@xmi.id]">
      <xsl:text>LIKE "</xsl:text>
      <xsl:value-of select="key('id', Foundation.Core.Generalization.parent/*/@xmi.idref)/Foundation.Core.ModelElement.name"/><xsl:text>"
</xsl:text>
    </xsl:for-each>
    <xsl:for-each select="Foundation.Core.Classifier.feature/Foundation.Core.Attribute">
      <xsl:choose>
        <xsl:when test="Foundation.Core.ModelElement.visibility/@xmi.value = 'public'">PROPERTY </xsl:when>
        <xsl:otherwise>LOCAL </xsl:otherwise>
      </xsl:choose>
      <xsl:apply-templates select="." mode="name"/><xsl:text>
</xsl:text>
    </xsl:for-each>
    <xsl:for-each select="Foundation.Core.Classifier.feature/Foundation.Core.Operation">
      <xsl:text>FUNCTION </xsl:text>
      <xsl:if test="not(Foundation.Core.ModelElement.visibility/@xmi.value = 'public')">LOCAL </xsl:if>
      <xsl:apply-templates select="." mode="name"/>
      <xsl:text>(</xsl:text>
      <xsl:apply-templates select="." mode="parameters"/>
      <xsl:text>) </xsl:text><xsl:value-of select="Foundation.Core.ModelElement.name"/><xsl:text>
</xsl:text>
    </xsl:for-each>
    <xsl:text>END DEF
</xsl:text>
    <xsl:for-each select="Foundation.Core.Classifier.feature/Foundation.Core.Operation">
      <xsl:value-of select="Foundation.Core.ModelElement.name"/><xsl:text>:
</xsl:text>
      <xsl:if test="Foundation.Core.BehavioralFeature.parameter/Foundation.Core.Parameter[not(Foundation.Core.Parameter.kind/@xmi.value = 'return')]">
        <xsl:text>ENTER </xsl:text>
        <xsl:apply-templates select="." mode="parameters"/><xsl:text>
</xsl:text>
      </xsl:if>
      <xsl:text>RETURN
</xsl:text>
    </xsl:for-each>
  </xsl:template>

  <!-- The parameters of an operation, in order and without its result -->
  <xsl:template match="Foundation.Core.Operation" mode="parameters">
    <xsl:for-each select="Foundation.Core.BehavioralFeature.parameter/Foundation.Core.Parameter[not(Foundation.Core.Parameter.kind/@xmi.value = 'return')]">
      <xsl:if test="position() &gt; 1">,</xsl:if>
      <xsl:apply-templates select="." mode="name"/>
    </xsl:for-each>
  </xsl:template>

  <!-- A name, with $ when its type (for an operation, its return type) is String -->
  <xsl:template match="*" mode="name">
    <xsl:value-of select="Foundation.Core.ModelElement.name"/>
    <xsl:if test="key('id', (Foundation.Core.StructuralFeature.type | Foundation.Core.Parameter.type
        | Foundation.Core.BehavioralFeature.parameter/Foundation.Core.Parameter[Foundation.Core.Parameter.kind/@xmi.value = 'return']/Foundation.Core.Parameter.type)/*/@xmi.idref)/Foundation.Core.ModelElement.name = 'String'">$</xsl:if>
  </xsl:template>

</xsl:stylesheet>
