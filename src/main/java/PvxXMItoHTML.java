/*
 * Converts an XMI file with an XSLT stylesheet into either an HTML preview or, for XMI 1.2, a
 * code-generation output, and serves as the program entry point. main opens the HTMLPreview window
 * when given fewer than three arguments, and otherwise converts once from the command line,
 * optionally rewriting the generator stylesheet so it writes into a given directory.
 * convertXMIToPVXHTML picks the stylesheet by version and mode, and createXmiSource supplies the
 * parsed input. The stylesheet names are static fields, so the rewritten path set by main is what
 * the conversion later reads.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PvxXMItoHTML {

  private static String XMI_1_0_TO_PVX_PREVIEW = "xmi-1_0_to-pvx.xsl";
  private static String XMI_1_2_TO_PVX_PREVIEW = "xmi-1_2_to-pvx.xsl";
  /**
   * Reassigned by main to the rewritten copy when an output directory is given.
   */
  private static String XMI_1_2_TO_PVX_FILE_GENERATOR = "xmi-1_2_to-pvx-file.xsl";

  // Used by the conversion
  static PvxXMItoHTML converter;

  // XMI version
  private static String xmiVersion = "1.2";

  /**
   * Main entry point for program. Either starts the launcher if no parameters
   * or you can run it on the command line.
   * 
   * @param args
   */
  public static void main(String args[]) {
    if (args == null || args.length < 3) {
      /** Start the launcher program **/
      converter = new PvxXMItoHTML();
      HTMLPreview preview = new HTMLPreview(converter);
      preview.show();
    } else {
      String xmiInput = args[0];
      String htmlOutput = args[1];
      // Boolean.parseBoolean gives true only for "true" in any letter case, so any other text runs
      // a preview; the fourth argument, an output directory, is read only when generating.
      boolean genCode = Boolean.parseBoolean(args[2]);
      if (genCode && args.length > 3) {
        String outputDir = args[3];
        XMI_1_2_TO_PVX_FILE_GENERATOR = 
          createXSLwithPaths(XMI_1_2_TO_PVX_FILE_GENERATOR, outputDir);
        // Stops without converting when the rewritten stylesheet could not be written.
        if (XMI_1_2_TO_PVX_FILE_GENERATOR == null) return;
      }
      try {
        convertXMIToPVXHTML(xmiInput, htmlOutput, xmiVersion, genCode);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /** Creates a xsl file with the path name updated for the variable
   *    <xsl:variable name="file_name" select="concat($element_name,'.pvc')" />
   *  in the following format:
   *    <xsl:variable name="file_name" select="concat('path',$element_name,'.pvc')" />
   */
  private static String createXSLwithPaths(String origFileGenr, String outDir) {
    // Returns the path of the copy, outDir + "/" + the original name, or null if reading or
    // writing fails; the original is opened by its plain name, relative to the working directory.
    String retVal = null;
    String newFileGenr = outDir + "/" + origFileGenr;
    File src = new File(origFileGenr);
    File dest = new File(newFileGenr);
    BufferedReader bufR = null;
    FileWriter outW = null;
    try{
      bufR = new BufferedReader(new FileReader(src));
      outW = new FileWriter(dest);
      String oldFileVarTag = 
          "<xsl:variable name=\"file_name\" select=\"concat($element_name,'.pvc')\" />";
      String newFileVarTagStart = 
        "<xsl:variable name=\"file_name\" select=\"concat('";
      String newFileVarTagEnd = 
        "',$element_name,'.pvc')\" />";
      while (bufR.ready()) {
        String line = bufR.readLine();
        // Only the first exact match on a line is replaced, with outDir placed in single quotes as
        // an XPath string literal: with outDir gen the select becomes
        // concat('gen',$element_name,'.pvc'). Other lines are copied unchanged, each ending in a
        // newline.
        int idx = line.indexOf(oldFileVarTag);
        if (idx > -1) {
          String startPortion = line.substring(0,idx);
          int tagEnd = idx + oldFileVarTag.length();
          String endPortion = line.substring(tagEnd);
          line = startPortion + newFileVarTagStart + outDir + 
            newFileVarTagEnd + endPortion;
        }
        outW.write(line + "\n");
      }
      retVal = newFileGenr;
    }catch (Exception e) {
      e.printStackTrace();
    }finally{
      // Closes the writer first so the copy is flushed; a close failure is only printed and does
      // not change the returned path.
      try{
        if (outW!=null) outW.close();
        if (bufR!=null) bufR.close();
      }catch(Exception e1){
        e1.printStackTrace();
      }
    }
    return retVal;
  }
  
  // Copies all files under sourceLocation to targetLocation.
  // If targetLocation does not exist, it will be created.
  public static void copyDirectory(File sourceLocation, File targetLocation) 
                throws IOException {
    if (sourceLocation.isDirectory()) {
      // mkdir creates one level only; nested folders are made as the recursion reaches them.
      if (!targetLocation.exists()) targetLocation.mkdir();
      String[] children = sourceLocation.list();
      for (int i=0; i<children.length; i++) {
        copyDirectory(new File(sourceLocation, children[i]),
            new File(targetLocation, children[i]));
      }
    } else {
      InputStream in = new FileInputStream(sourceLocation);
      OutputStream out  = new FileOutputStream(targetLocation);
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
      in.close();
      out.close();
    }
  }

  /**
   * Writes the transform of xmiInput to htmlOutput. Version "1.0" uses the 1.0 preview sheet even
   * when genCode is set; "1.2" uses the generator sheet with genCode and the preview sheet
   * otherwise; any other version leaves no transformer, prints an error and creates no output
   * file.
   */
  public static void convertXMIToPVXHTML(String xmiInput, String htmlOutput,
      String xmiVersion, boolean genCode) throws TransformerException,
      TransformerConfigurationException, FileNotFoundException, IOException {

    // Start the process
    TransformerFactory tFactory = TransformerFactory.newInstance();

    Transformer transformer = null;

    // Pick the stylesheet for the XMI version and mode
    if (xmiVersion.equals("1.0"))
      transformer = tFactory
          .newTransformer(new StreamSource(XMI_1_0_TO_PVX_PREVIEW));
    else if (xmiVersion.equals("1.2"))
      if (genCode)
        transformer = tFactory
            .newTransformer(new StreamSource(XMI_1_2_TO_PVX_FILE_GENERATOR));
      else
        transformer = tFactory
            .newTransformer(new StreamSource(XMI_1_2_TO_PVX_PREVIEW));

    if (transformer == null) {
      System.out.println("Error creating transformer");
    } else {
      // The output result of the transformation
      // The output file is closed after the transform, whether or not it succeeds.
      FileOutputStream out = new FileOutputStream(htmlOutput);
      try {
        transformer.transform(createXmiSource(xmiInput), new StreamResult(out));
      } finally {
        out.close();
      }

      System.out.println("************* The result is in " + htmlOutput
          + " *************");
    }
  }

  private static SAXSource createXmiSource(String xmiInput)
      throws TransformerException {
    try {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      // Namespace-aware parsing, with external general and parameter entities and external DTD
      // loading turned off so the parser does not fetch them; a parser that rejects any of these
      // features throws, and that is wrapped below as a TransformerException.
      spf.setNamespaceAware(true);
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      XMLReader reader = spf.newSAXParser().getXMLReader();
      // xmiInput is passed as a system id, the same path the command line or the window supplied.
      return new SAXSource(reader, new InputSource(xmiInput));
    } catch (ParserConfigurationException e) {
      throw new TransformerException(e);
    } catch (SAXException e) {
      throw new TransformerException(e);
    }
  }

}
