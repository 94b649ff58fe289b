<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes each class of an XMI 1.2 (UML 1.4) model to its own ProvideX class file, and logs
     each file written. xmi-1_2_to-pvx.xsl imports the class text from here. -->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:UML="org.omg.xmi.namespace.UML"
    xmlns:redirect="http://xml.apache.org/xalan/redirect"
    extension-element-prefixes="redirect">

  <xsl:output method="text"/>

  <xsl:key name="id" match="*[@xmi.id]" use="@xmi.id"/>

  <xsl:template match="/">
    <xsl:apply-templates select="//UML:Class[@name]" mode="file"/>
  </xsl:template>

  <xsl:template match="UML:Class" mode="file">
    <xsl:variable name="element_name" select="@name" />
    <xsl:variable name="file_name" select="concat($element_name,'.pvc')" />
    <redirect:write file="{$file_name}">
      <xsl:apply-templates select="." mode="pvx"/>
    </redirect:write>
    <xsl:text>Wrote </xsl:text><xsl:value-of select="$file_name"/><xsl:text>
</xsl:text>
  </xsl:template>

  <!-- The class text -->
  <xsl:template match="UML:Class" mode="pvx">
    <xsl:text>DEF CLASS "</xsl:text><xsl:value-of select="@name"/><xsl:text>"
</xsl:text>
    <xsl:for-each select="//UML:Generalization[UML:Generalization.child/*/@xmi.idref = current()/@xmi.id]">
      <xsl:text>LIKE "</xsl:text>
      <xsl:value-of select="key('id', UML:Generalization.parent/*/@xmi.idref)/@name"/><xsl:text>"
</xsl:text>
    </xsl:for-each>
    <xsl:for-each select="UML:Classifier.feature/UML:Attribute">
      <xsl:choose>
        <xsl:when test="@visibility = 'public'">PROPERTY </xsl:when>
        <xsl:otherwise>LOCAL </xsl:otherwise>
      </xsl:choose>
      <xsl:apply-templates select="." mode="name"/><xsl:text>
</xsl:text>
    </xsl:for-each>
    <xsl:for-each select="UML:Classifier.feature/UML:Operation">
      <xsl:text>FUNCTION </xsl:text>
      <xsl:if test="not(@visibility = 'public')">LOCAL </xsl:if>
      <xsl:apply-templates select="." mode="name"/>
      <xsl:text>(</xsl:text>
      <xsl:apply-templates select="." mode="parameters"/>
      <xsl:text>) </xsl:text><xsl:value-of select="@name"/><xsl:text>
</xsl:text>
    </xsl:for-each>
    <xsl:text>END DEF
</xsl:text>
    <xsl:for-each select="UML:Classifier.feature/UML:Operation">
      <xsl:value-of select="@name"/><xsl:text>:
</xsl:text>
      <xsl:if test="UML:BehavioralFeature.parameter/UML:Parameter[not(@kind = 'return')]">
        <xsl:text>ENTER </xsl:text>
        <xsl:apply-templates select="." mode="parameters"/><xsl:text>
</xsl:text>
      </xsl:if>
      <xsl:text>RETURN
</xsl:text>
    </xsl:for-each>
  </xsl:template>

  <!-- The parameters of an operation, in order and without its result -->
  <xsl:template match="UML:Operation" mode="parameters">
    <xsl:for-each select="UML:BehavioralFeature.parameter/UML:Parameter[not(@kind = 'return')]">
      <xsl:if test="position() &gt; 1">,</xsl:if>
      <xsl:apply-templates select="." mode="name"/>
    </xsl:for-each>
  </xsl:template>

  <!-- A name, with $ when its type (for an operation, its return type) is String -->
  <xsl:template match="*" mode="name">
    <xsl:value-of select="@name"/>
    <xsl:if test="key('id', (UML:StructuralFeature.type | UML:Parameter.type
        | UML:BehavioralFeature.parameter/UML:Parameter[@kind = 'return']/UML:Parameter.type)/*/@xmi.idref)/@name = 'String'">$</xsl:if>
  </xsl:template>

</xsl:stylesheet>
