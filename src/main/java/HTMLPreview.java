/*
 * Builds a Swing window in which an XMI file is picked, optionally shown as text, and converted
 * through PvxXMItoHTML into either an HTML preview or a plain-text log written beside the input
 * file. Components are created lazily by getter methods, starting from initialize, which pulls in
 * the content pane, the button row and a split pane holding the XMI text area on the left and a
 * read-only result viewer on the right. The chosen file and a changed flag are fields shared by
 * the load, convert, save and exit handlers. A file must be loaded before either conversion button
 * does anything, and the written output is then loaded into the viewer.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class HTMLPreview extends JFrame {
  private JPanel jContentPane = null;
  private JPanel buttonPanel = null;
  private JButton loadBtn = null;
  private JButton previewBtn = null;
  private JButton exitBtn = null;
  private JScrollPane xmiScrollPane = null;
  private JTextArea xmiTextArea = null;
  private JFileChooser jFileChooser = null;
  private JComboBox xmiVersionBox;
  private JCheckBox previewXMI;
  /**
   * Cleared whenever a file is loaded or the text is saved; doExit asks about saving only while it
   * is true.
   */
  private boolean hasChanged = false;
  /**
   * Base window title; loadFile appends the file name to it and saveFile restores it.
   */
  private final static String title = "ProvideXMI Converter";
  /**
   * File picked in the last approved open dialog, null until then; convertFile does nothing while
   * it is null and writes its output into this file's directory.
   */
  File xmiFile;

  PvxXMItoHTML converter;
  private JScrollPane editorScrollPane = null;
  private JEditorPane editorPane = null;
  private JSplitPane jSplitPane = null;
  private JButton genCodeBtn = null;

  public HTMLPreview(PvxXMItoHTML converter) {
    super();
    try {
      // Set before any component is built, since Swing components take the look and feel current
      // when they are created; if it fails, the stack trace is printed and the default look and
      // feel remains.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
  } catch (ClassNotFoundException e) {
      e.printStackTrace();
  } catch (InstantiationException e) {
      e.printStackTrace();
  } catch (IllegalAccessException e) {
      e.printStackTrace();
  } catch (UnsupportedLookAndFeelException e) {
      e.printStackTrace();
  }

    this.converter = converter;
    initialize();
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
      // Adds a 5-pixel empty margin around the button row and the split pane.
      jContentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      jContentPane.add(getJSplitPane(), BorderLayout.CENTER);
    }
    return jContentPane;
  }

  /**
   * This method initializes this
   * 
   */
  private void initialize() {
    this.setContentPane(getJContentPane());
    // Sized first, so the clamping below reads the frame's real width and height.
    setSize(720, 484);
    Dimension screenSize = getToolkit().getScreenSize();
    Point loc = this.getLocation();
    // Offsets the frame by a sixth of the screen in each direction, then clamps it onto the
    // screen; on a 1920x1080 screen, starting from (0,0), it moves to (320,180), inside the limits
    // 1200 and 596 (screen size minus frame size), and the max with 0 keeps it from going negative
    // on a screen smaller than the frame.
    loc.translate(screenSize.width / 6, screenSize.height / 6);
    loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getWidth()));
    loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getHeight()));
    setLocation(loc.x, loc.y);
    setTitle("ProvideX XMI Converter");
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    // Fixes the size at 720x484, wide enough for the whole button row at the clamped position.
    setBounds(loc.x, loc.y, 720, 484);
    // Needed because the default close operation is disabled, so closing the window runs the same
    // prompt and System.exit as the Exit button.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        doExit();
      }
    });
  }

  /**
   * This method initializes buttonPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getButtonPanel() {
    if (buttonPanel == null) {
      buttonPanel = new JPanel();
      // previewXMI is created only here, and convertFile reads the xmiVersionBox field directly,
      // so both rely on initialize having built this panel first.
      previewXMI = new JCheckBox("Show XMI");
      buttonPanel.add(previewXMI, null);
      buttonPanel.add(getLoadBtn(), null);
      buttonPanel.add(getXMIversionCombo(), null);
      buttonPanel.add(getPreviewBtn(), null);
      buttonPanel.add(getGenCodeBtn(), null); 
      buttonPanel.add(getExitBtn(), null);
    }
    return buttonPanel;
  }

  private JComboBox getXMIversionCombo() {
    if (xmiVersionBox == null) {
      // Index 0 is XMI 1.2 and index 1 is XMI 1.0; convertFile maps the selected index back to a
      // version string, so this order must match it.
      xmiVersionBox = new JComboBox(new Object[] { "XMI 1.2",
          "XMI 1.0", });
    }
    return xmiVersionBox;
  }

  /**
   * This method initializes loadBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getLoadBtn() {
    if (loadBtn == null) {
      loadBtn = new JButton();
      loadBtn.setText("Load XMI File");
      loadBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          loadFile();
        }
      });
    }
    return loadBtn;
  }

  /**
   * This method initializes previewBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getPreviewBtn() {
    if (previewBtn == null) {
      previewBtn = new JButton();
      previewBtn.setText("Preview Classes");
      previewBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Refreshes the layout, then runs a preview conversion rather than code generation.
          validate();
          repaint();
          convertFile(false);
        }

      });
    }
    return previewBtn;
  }

  /**
   * This method initializes exitBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getExitBtn() {
    if (exitBtn == null) {
      exitBtn = new JButton();
      exitBtn.setText("Exit");
      exitBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          doExit();
        }
      });
    }
    return exitBtn;
  }

  /**
   * This method initializes xmiScrollPane
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getXmiScrollPane() {
    if (xmiScrollPane == null) {
      xmiScrollPane = new JScrollPane();
      xmiScrollPane.setViewportView(getXmiTextArea());
    }
    return xmiScrollPane;
  }

  /**
   * This method initializes xmiTextArea
   * 
   * @return javax.swing.JTextArea
   */
  private JTextArea getXmiTextArea() {
    if (xmiTextArea == null) {
      xmiTextArea = new JTextArea();
    }
    return xmiTextArea;
  }

  /**
   * This method initializes jFileChooser
   * 
   * @return javax.swing.JFileChooser
   */
  private JFileChooser getJFileChooser() {
    if (jFileChooser == null) {
      jFileChooser = new JFileChooser();
      // One chooser is reused for both the open and the save dialog, so it keeps the last visited
      // directory between calls.
      jFileChooser.setMultiSelectionEnabled(false);
    }
    return jFileChooser;
  }

  /**
   * Lets the user choose an XMI file and, if requested, shows its content
   * in the text area.
   * 
   */
  private void loadFile() {
    JFileChooser chooser = getJFileChooser();
    // Opens the dialog in the directory of the previously chosen file, when there is one.
    if (xmiFile != null && xmiFile.getParentFile() != null)
      chooser.setCurrentDirectory(xmiFile.getParentFile());
    JTextArea txtAr = getXmiTextArea();
    // Cleared before the dialog opens, so cancelling leaves the text area empty.
    txtAr.setText("");

    int state = chooser.showOpenDialog(this);
    if (state == JFileChooser.APPROVE_OPTION) {
      // Assigned before reading, so the file stays selected for conversion even if reading it
      // fails.
      xmiFile = chooser.getSelectedFile();
      try {
        // With Show XMI ticked the whole file is read into the text area; otherwise only a
        // one-line note with the file name is shown.
        if (previewXMI.isSelected()){
          BufferedReader br = new BufferedReader(new FileReader(xmiFile));
          txtAr.read(br, null);
          br.close();
        } else {
          txtAr.setText("Loaded: " + xmiFile.getName());          
        }
        setTitle(title + "  -" + xmiFile.getName());
        hasChanged = false;
      } catch (FileNotFoundException e1) {
        e1.printStackTrace();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * Writes the conversion beside the input file and shows it in the result pane: with generatePVC
   * a text log named after the file, otherwise a new timestamped HTML file on every preview.
   * Returns at once, without changing the cursor, when no file has been chosen.
   */
  private void convertFile(boolean generatePVC) {// if generateCode, no preview,
    // else Just preview
    String type = null;
    String output = null;

    if (xmiFile==null)
      return;
    
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    String xmiFilePath = xmiFile.getAbsolutePath();
    try {
      // Build up the output filename
      String flname = xmiFile.getName();
      // Keeps the name up to the first dot only when that dot is not the first character:
      // model.v2.xmi becomes model, then modelLOG.TXT or model plus the current milliseconds plus
      // .HTML, while .xmi is kept whole.
      if (flname.indexOf('.') > 0)
        flname = flname.substring(0, flname.indexOf('.'));
      if (generatePVC) {
        type = "text/plain";
        flname = flname + "LOG.TXT";
      } else {
        type = "text/html;UTF-8";
        Calendar rightNow = Calendar.getInstance(this.getLocale());
        flname = flname + rightNow.getTimeInMillis();
        flname = flname + ".HTML";
      }
      output = xmiFile.getParent() + File.separator + flname;

      int versionIndex = xmiVersionBox.getSelectedIndex();
      String xmiVersion;
      // Index 0 selects 1.2 and any other index selects 1.0.
      if (versionIndex == 0)
        xmiVersion = "1.2";
      else
        xmiVersion = "1.0";

      // Do the transform
      PvxXMItoHTML.convertXMIToPVXHTML(xmiFilePath, output, xmiVersion,
          generatePVC);
      // The modal dialog blocks here until dismissed, before the result is loaded into the viewer.
      Object[] options = { "OK" };
      JOptionPane.showOptionDialog(null, "ProvideX PVC: " + output,
          "File Converted", JOptionPane.DEFAULT_OPTION,
          JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

      // Show the result
      URL outURL = new URL("file:///" + output);
      // Loads the written output file into the read-only pane on the right.
      editorPane.setContentType(type);
      editorPane.setPage(outURL);
    } catch (Exception e) {
      // Any exception from the conversion or the display ends here: details go to the console and
      // an error dialog names the input file.
      System.out.println("Error: Failed to convert XMI");
      System.out.println(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Failed to convert XMI: " + xmiFilePath,
          "Error", JOptionPane.ERROR_MESSAGE);
    }
    // Reached after both success and a caught exception, so the wait cursor is restored in either
    // case.
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Writes the text area's contents to a file chosen in a save dialog, then restores the plain
   * title and clears hasChanged; write failures are only printed.
   */
  private void saveFile() {
    JFileChooser chooser = getJFileChooser();

    int state = chooser.showSaveDialog(this);
    if (state == JFileChooser.APPROVE_OPTION) {
      File f = chooser.getSelectedFile();
      try {
        BufferedWriter bw = new BufferedWriter(new FileWriter(f));
        getXmiTextArea().write(bw);
        bw.close();
        setTitle(title);
        hasChanged = false;
      } catch (FileNotFoundException e1) {
        e1.printStackTrace();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * Runs the conversion in code-generation mode, which writes a text log instead of an HTML
   * preview.
   */
  private void doGenCode() {
    convertFile(true);
    System.out.println("Gen code");
  }

  private void doExit() {
    if (hasChanged) {
      // Only Cancel keeps the window open; Yes runs a preview conversion first, and No or closing
      // the dialog exits straight away.
      int state = JOptionPane.showConfirmDialog(this,
          "File has been changed. Save before exit?");
      if (state == JOptionPane.YES_OPTION) {
        convertFile(false);// regular preview
      } else if (state == JOptionPane.CANCEL_OPTION) {
        return;
      }
    }
    setVisible(false);
    dispose();
    // Ends the whole JVM, not just this window.
    System.exit(0);
  }

  /**
   * This method initializes editorScrollPane
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getEditorScrollPane() {
    if (editorScrollPane == null) {
      editorScrollPane = new JScrollPane();
      editorScrollPane.setViewportView(getEditorPane());
    }
    return editorScrollPane;
  }

  /**
   * This method initializes editorPane
   * 
   * @return javax.swing.JEditorPane
   */
  private JEditorPane getEditorPane() {
    if (editorPane == null) {
      editorPane = new JEditorPane();
      // Read-only, as it only displays conversion output.
      editorPane.setEditable(false);
    }
    return editorPane;
  }

  /**
   * This method initializes jSplitPane
   * 
   * @return javax.swing.JSplitPane
   */
  private JSplitPane getJSplitPane() {
    if (jSplitPane == null) {
      jSplitPane = new JSplitPane();
      jSplitPane.setLeftComponent(getXmiScrollPane());
      jSplitPane.setRightComponent(getEditorScrollPane());
      // Places the divider at 360 pixels, half of the 720-pixel frame width.
      jSplitPane.setDividerLocation(360);
    }
    return jSplitPane;
  }

  /**
   * This method initializes genCodeBtn
   * 
   * @return javax.swing.JButton
   */
  private JButton getGenCodeBtn() {
    if (genCodeBtn == null) {
      genCodeBtn = new JButton();
      genCodeBtn.setText("Build PVC Files");
      genCodeBtn.setActionCommand("GenerateCode");
      genCodeBtn.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          doGenCode();
        }
      });
    }
    return genCodeBtn;
  }
}
