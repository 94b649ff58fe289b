/*
 * Opens the application window once through PvxXMItoHTML.main with no arguments and drives it as a
 * user would, by finding showing Swing components and clicking them. Every test shares the one
 * static window. load copies a model into a temporary folder, sets the checkbox and the version
 * combo, and picks the file through the chooser. convert then clicks a button, dismisses the
 * confirmation dialog and polls the right pane. All waiting goes through waitFor, so a control
 * that never appears fails the test instead of hanging it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The window, as PvxXMItoHTML.main opens it, driven through its own controls (run under Xvfb). */
public class HTMLPreviewTest {

  /**
   * Set once by open and shared by every test, so each test's load replaces whatever the previous
   * test left in the window.
   */
  static HTMLPreview window;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void open() throws Exception {
    PvxXMItoHTML.main(new String[0]);
    // Polled rather than looked up once, since the window may not be showing yet when main
    // returns.
    window = (HTMLPreview) waitFor(() -> find(HTMLPreview.class, null));
  }

  @After
  public void cleanUp() {
    // Building PVC files writes them into the working folder, not the temporary one, so they are
    // removed after each test.
    new File("Person.pvc").delete();
    new File("Customer.pvc").delete();
  }

  /** The first showing component of the type (and text, for a button) in any window. */
  static <T extends Component> T find(Class<T> type, String text) {
    // Windows are searched in the order Window.getWindows returns them, skipping hidden ones, and
    // the first match wins.
    for (Window w : Window.getWindows())
      if (w.isShowing()) {
        T found = find(w, type, text);
        if (found != null) return found;
      }
    return null;
  }

  static <T extends Component> T find(Component c, Class<T> type, String text) {
    // The text test casts to AbstractButton, so a non-null text only works when type is a button
    // type. A component is checked before its children, making the search depth first.
    if (type.isInstance(c) && c.isShowing()
        && (text == null || text.equals(((AbstractButton) c).getText())))
      return type.cast(c);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type, text);
        if (found != null) return found;
      }
    return null;
  }

  static <T> T waitFor(Callable<T> check) throws Exception {
    for (int i = 0; i < 200; i++) {
      T value = check.call();
      // Any non-null value except Boolean.FALSE ends the wait, so a check may return either the
      // object it found or a boolean condition.
      if (value != null && !Boolean.FALSE.equals(value)) return value;
      Thread.sleep(50);
    }
    // Reached after 200 tries 50 ms apart, about ten seconds.
    throw new AssertionError("timed out");
  }

  static void click(String button) throws Exception {
    AbstractButton b = waitFor(() -> find(AbstractButton.class, button));
    // invokeLater rather than invokeAndWait keeps the test thread free while a dialog opened by
    // the click is up.
    SwingUtilities.invokeLater(b::doClick);
  }

  /** Copies a test model into the temporary folder and loads it through the file chooser. */
  File load(String model, boolean showXmi, int version) throws Exception {
    File xmi = new File(tmp.getRoot(), model);
    Files.copy(new File("src/test/resources", model).toPath(), xmi.toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    // Controls are changed on the event thread. The version index is 0 for the XMI 1.2 model and 1
    // for the XMI 1.0 model in the tests below.
    SwingUtilities.invokeAndWait(() -> {
      find(window, JCheckBox.class, null).setSelected(showXmi);
      find(window, JComboBox.class, null).setSelectedIndex(version);
    });
    click("Load XMI File");
    JFileChooser chooser = waitFor(() -> find(JFileChooser.class, null));
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(xmi);
      // approveSelection closes the chooser as if its approve button had been pressed.
      chooser.approveSelection();
    });
    // The left pane, emptied when the chooser opened, fills once the file is loaded
    waitFor(() -> !find(window, JTextArea.class, null).getText().isEmpty());
    return xmi;
  }

  /**
   * Clicks a conversion button, closes the "File Converted" message and returns the right pane's
   * text once it shows the expected text.
   */
  static String convert(String button, String expected) throws Exception {
    JEditorPane pane = find(window, JEditorPane.class, null);
    // Clearing first means the wait below can only succeed on text produced by this conversion,
    // not on text left by an earlier one.
    SwingUtilities.invokeAndWait(() -> pane.setText(""));
    click(button);
    waitFor(() -> {
      JDialog message = find(JDialog.class, null);
      return message != null && "File Converted".equals(message.getTitle());
    });
    click("OK");
    return waitFor(() -> {
      // The document is read instead of getText, which for HTML content returns the markup. The
      // expected text is therefore matched against what the pane renders.
      String text = pane.getDocument().getText(0, pane.getDocument().getLength());
      return text.contains(expected) ? text : null;
    });
  }

  @Test
  public void loadShowsTheFileOrItsName() throws Exception {
    // With the checkbox on, the left pane shows the whole file. With it off, the pane shows only
    // "Loaded: " and the file name.
    File xmi = load("shop.xmi", true, 0);
    JTextArea left = find(window, JTextArea.class, null);
    assertEquals(PvxXMItoHTMLTest.read(xmi), left.getText());
    assertTrue(window.getTitle().contains("shop.xmi"));
    load("shop.xmi", false, 0);
    assertEquals("Loaded: shop.xmi", left.getText());
  }

  @Test
  public void previewClassesWritesAPageBesideTheInputAndShowsIt() throws Exception {
    load("shop.xmi", false, 0);
    String shown = convert("Preview Classes", PvxXMItoHTMLTest.CUSTOMER.trim());
    assertTrue(shown, shown.contains(PvxXMItoHTMLTest.PERSON));
    // The page takes the input's base name, then digits and an upper-case HTML extension, and
    // exactly one such page must land beside the input.
    String[] pages = tmp.getRoot().list((dir, name) -> name.matches("shop\\d+\\.HTML"));
    assertEquals(1, pages.length);
  }

  @Test
  public void buildPvcFilesWritesTheLogBesideTheInputAndShowsIt() throws Exception {
    load("shop.xmi", false, 0);
    // The log, named from the input's base name plus LOG.TXT, is shown in full in the right pane.
    // The PVC files themselves still go to the working folder.
    String shown = convert("Build PVC Files", "Wrote Customer.pvc\n");
    assertEquals(PvxXMItoHTMLTest.read(new File(tmp.getRoot(), "shopLOG.TXT")), shown);
    assertEquals(PvxXMItoHTMLTest.CUSTOMER, PvxXMItoHTMLTest.read(new File("Customer.pvc")));
  }

  @Test
  public void previewClassesReadsXmi10() throws Exception {
    load("shop-xmi10.xmi", false, 1);
    String shown = convert("Preview Classes", PvxXMItoHTMLTest.CUSTOMER.trim());
    assertTrue(shown, shown.contains(PvxXMItoHTMLTest.PERSON));
  }
}
