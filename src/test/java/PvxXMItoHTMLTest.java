/*
 * Runs PvxXMItoHTML.main as a command line with the model path, an output path and a flag. A false
 * flag writes an HTML preview holding each class text in a pre block. A true flag, in any letter
 * case, writes one .pvc file per class and a log, and an optional fourth argument names the output
 * folder. PERSON and CUSTOMER hold the exact class texts expected in both forms. main can change a
 * static generator field and write into the working folder, so cleanUp deletes the .pvc files and
 * resets that field after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command line, as a user runs it, on the XMI 1.2 test model. */
public class PvxXMItoHTMLTest {

  static final String MODEL = "src/test/resources/shop.xmi";
  static final String PERSON = "DEF CLASS \"Person\"\nPROPERTY Id\nEND DEF\n";
  /**
   * Customer's text continues past END DEF with a label and RETURN for each function, and the Pay
   * body also holds an ENTER of its parameters.
   */
  static final String CUSTOMER = "DEF CLASS \"Customer\"\nLIKE \"Person\"\nPROPERTY Name$\n"
      + "LOCAL Balance\nFUNCTION GetName$() GetName\nFUNCTION LOCAL Pay(Amount,Note$) Pay\n"
      + "END DEF\nGetName:\nRETURN\nPay:\nENTER Amount,Note$\nRETURN\n";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static String read(File file) throws Exception {
    return Files.readString(file.toPath());
  }

  @After
  public void cleanUp() throws Exception {
    new File("Person.pvc").delete();
    new File("Customer.pvc").delete();
    // main swaps in the generator's copy for an output folder; each run here starts as a new one
    Field generator = PvxXMItoHTML.class.getDeclaredField("XMI_1_2_TO_PVX_FILE_GENERATOR");
    generator.setAccessible(true);
    // A static field is set through reflection with a null target.
    generator.set(null, "xmi-1_2_to-pvx-file.xsl");
  }

  @Test
  public void previewHoldsEachClassText() throws Exception {
    File html = new File(tmp.getRoot(), "shop.html");
    PvxXMItoHTML.main(new String[] { MODEL, html.getPath(), "false" });
    String page = read(html);
    // Each class text, including its final newline, must sit directly between the pre tags.
    assertTrue(page, page.contains("<pre>" + PERSON + "</pre>"));
    assertTrue(page, page.contains("<pre>" + CUSTOMER + "</pre>"));
  }

  @Test
  public void generationWritesOnePvcPerClassInTheWorkingFolder() throws Exception {
    File log = new File(tmp.getRoot(), "log.txt");
    PvxXMItoHTML.main(new String[] { MODEL, log.getPath(), "TRUE" });
    assertEquals(PERSON, read(new File("Person.pvc")));
    assertEquals(CUSTOMER, read(new File("Customer.pvc")));
    // The log lists the files in the order they were written, Person before Customer.
    assertEquals("Wrote Person.pvc\nWrote Customer.pvc\n", read(log));
  }

  @Test
  public void generationIntoAFolderWritesTheSameText() throws Exception {
    File log = new File(tmp.getRoot(), "log.txt");
    File out = tmp.newFolder("out");
    // The trailing slash matters: the log shows the folder path and file name joined directly.
    PvxXMItoHTML.main(new String[] { MODEL, log.getPath(), "true", out.getPath() + "/" });
    assertEquals(PERSON, read(new File(out, "Person.pvc")));
    assertEquals(CUSTOMER, read(new File(out, "Customer.pvc")));
    assertTrue(read(log).contains("Wrote " + out.getPath() + "/Customer.pvc\n"));
    assertFalse(new File("Customer.pvc").exists());
  }

  @Test
  public void aMissingFolderConvertsNothing() throws Exception {
    File log = new File(tmp.getRoot(), "log.txt");
    File missing = new File(tmp.getRoot(), "missing");
    // A folder that does not exist is not created, and neither the log nor any .pvc file is
    // written.
    PvxXMItoHTML.main(new String[] { MODEL, log.getPath(), "true", missing.getPath() + "/" });
    assertFalse(log.exists());
    assertFalse(missing.exists());
    assertFalse(new File("Customer.pvc").exists());
  }

  @Test
  public void anUnknownXmiVersionWritesNoOutput() throws Exception {
    File html = new File(tmp.getRoot(), "shop.html");
    // Called directly with a version string. The model is not converted for "1.1", so no page is
    // written.
    PvxXMItoHTML.convertXMIToPVXHTML(MODEL, html.getPath(), "1.1", false);
    assertFalse(html.exists());
  }

  @Test
  public void copyDirectoryCopiesAWholeTree() throws Exception {
    File source = tmp.newFolder("source");
    Files.writeString(new File(source, "a.txt").toPath(), "top");
    File sub = new File(source, "sub");
    sub.mkdir();
    Files.writeString(new File(sub, "b.txt").toPath(), "nested");
    File target = new File(tmp.getRoot(), "target");
    // The target does not exist beforehand. The copy creates it and its nested folder and copies
    // each file's content.
    PvxXMItoHTML.copyDirectory(source, target);
    assertEquals("top", read(new File(target, "a.txt")));
    assertEquals("nested", read(new File(target, "sub/b.txt")));
  }
}
