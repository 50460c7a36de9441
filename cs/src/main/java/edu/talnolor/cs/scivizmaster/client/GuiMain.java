/*
 * Builds a fixed-size Swing form for simulation, image and grid-service settings, and on Start
 * hands every field's raw text to a new ProgressDialog. main schedules create_and_show_gui on the
 * event thread. That method sets the look and feel, then calls create_components, which fills the
 * main panel and keeps the input widgets in fields. Nothing is parsed or validated here: the
 * strings, plus a colour code taken from the radio buttons, go on exactly as typed. One
 * GridBagConstraints object is reused for every panel, so each setting carries into later add
 * calls until it is overwritten.
 */
package edu.talnolor.cs.scivizmaster.client;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class GuiMain
    extends JFrame {

  private JPanel main;
  private ProgressDialog pd;

  /**
   * The input fields are read only in the Start handler. Their defaults are written in
   * create_components, and the master, factory and GridFTP fields start empty.
   */
  private JTextField num;
  private JTextField ang;
  /**
   * dt, ts and dout hold fraction text such as 1/128. ProgressDialog's FractionParser turns tstop
   * and dtout into numbers.
   */
  private JTextField dt;
  private JTextField ts;
  private JTextField dout;
  private JTextField masterURL;
  private JTextField factoryURL;
  private JTextField gftpURL;
  private JTextField treecodeOut;
  private JTextField iWidth;
  private JTextField iHeight;
  private JTextField resID;

  /**
   * These three buttons share one ButtonGroup and bAndw starts selected, so exactly one of them is
   * selected whenever Start is pressed.
   */
  private JRadioButton bAndw;
  private JRadioButton mass;
  private JRadioButton velocity;

  // opens and initializes a blank gui frame
  public void create_and_show_gui() {
    // The look and feel is set before any component is created, so every widget built afterwards
    // uses it.
    this.set_look_and_feel();
    this.setTitle("Simulate Galaxy Grid Properties");
    this.setResizable(false);
    // Closing the window disposes of it, so the program ends once no window of it is left.
    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The offsets 290 and 340 are half of the 580 by 680 size set below, which centres the frame
    // on the screen.
    this.setLocation(screenSize.width / 2 - 290,
                     screenSize.height / 2 - 340);

    // set up components
    this.create_components();

    this.getContentPane().add(this.main);
    this.pack();

    // Calling setSize after pack replaces the packed size with a fixed 580 by 680 that matches the
    // centring offsets. Resizing is turned off, so the frame keeps this size.
    this.setSize(580, 680);
    this.setVisible(true);
  }

  public void create_components() {
    this.main = new JPanel();
    this.main.setLayout(new GridBagLayout());
    // This single constraints object is shared by every add call below, and gridwidth, anchor and
    // insets are never reset. Each keeps its last value: the (5, 8, 5, 8) insets set before the
    // time panel also apply inside the image and Globus panels, and the WEST anchor holds until
    // the Start button.
    GridBagConstraints constraints = new GridBagConstraints();

    // add text at top of frame
    constraints.gridx = 0;
    constraints.gridy = 0;
    // A gridwidth of 2 lets the two heading labels span both columns of the main panel.
    constraints.gridwidth = 2;
    JLabel l = new JLabel("Fill in the information and click 'Start'");
    Font f = new Font("Arial", Font.BOLD, 15);
    l.setFont(f);
    this.main.add(l, constraints);

    JLabel l2 = new JLabel(
        "Some values are initialized to changeable values");
    constraints.gridy = 1;
    this.main.add(l2, constraints);

    /////////////////////////////////////
    // SETUP ALL REQUIRED FIELD SECTIONS
    /////////////////////////////////////

    /////////////////////////////////////
    constraints.gridwidth = 1;
    // # of bodies panel
    JPanel bodies = new JPanel();
    bodies.setLayout(new GridBagLayout());

    JLabel numBodies = new JLabel("# of Bodies:");
    constraints.anchor = GridBagConstraints.WEST;
    // The larger top inset of 20 separates the first row of the bodies panel from the headings
    // above it.
    constraints.insets = new Insets(20, 8, 0, 8);
    constraints.gridx = 0;
    constraints.gridy = 0;
    bodies.add(numBodies, constraints);

    this.num = new JTextField(10);
    this.num.setText("5000");
    constraints.gridx = 1;
    bodies.add(this.num, constraints);

    JLabel treecodeOutString = new JLabel("Treecode Output File:");
    constraints.gridx = 2;
    bodies.add(treecodeOutString, constraints);

    // angle panel
    JLabel angle = new JLabel("Opening Angle:");
    constraints.insets = new Insets(5, 8, 5, 8);
    constraints.gridx = 0;
    constraints.gridy = 1;
    bodies.add(angle, constraints);

    this.ang = new JTextField(10);
    this.ang.setText("0.75");
    constraints.gridx = 1;
    bodies.add(this.ang, constraints);

    this.treecodeOut = new JTextField(15);
    this.treecodeOut.setText("out.data");
    // The wider left inset of 30 pushes the output-file box away from the angle field. The insets
    // are set back to (5, 8, 5, 8) before the bodies panel is added to main.
    constraints.insets = new Insets(5, 30, 5, 8);
    constraints.gridx = 2;
    bodies.add(this.treecodeOut, constraints);

    constraints.insets = new Insets(5, 8, 5, 8);
    // The bodies panel goes in row 2 and spans two columns. gridwidth returns to 1 before the next
    // panel's contents are laid out.
    constraints.gridwidth = 2;
    constraints.gridx = 0;
    constraints.gridy = 2;
    this.main.add(bodies, constraints);

    /////////////////////////////////////
    constraints.gridwidth = 1;
    // time panel
    JPanel time = new JPanel();
    time.setLayout(new GridBagLayout());

    // border for the time panel
    Border timeBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
    TitledBorder timeTitled = BorderFactory.createTitledBorder(timeBorder,
        "Time Properties");
    timeTitled.setTitleJustification(TitledBorder.LEFT);
    time.setBorder(timeTitled);

    // dt panel
    JLabel dt = new JLabel("dtime:");
    constraints.gridx = 0;
    constraints.gridy = 0;
    time.add(dt, constraints);

    // The local labels dt, ts and dout hide the fields with the same names. That is why the fields
    // are written through this here and read through GuiMain.this in the Start handler, where the
    // plain names would refer to the labels.
    this.dt = new JTextField(10);
    this.dt.setText("1/128");
    constraints.gridx = 1;
    time.add(this.dt, constraints);

    // ts panel
    JLabel ts = new JLabel("tstop:");
    constraints.gridx = 2;
    time.add(ts, constraints);

    this.ts = new JTextField(10);
    this.ts.setText("2");
    constraints.gridx = 3;
    time.add(this.ts, constraints);

    // dout panel
    JLabel dout = new JLabel("dtout:");
    constraints.gridx = 0;
    constraints.gridy = 1;
    time.add(dout, constraints);

    this.dout = new JTextField(10);
    this.dout.setText("1/64");
    constraints.gridx = 1;
    time.add(this.dout, constraints);

    constraints.gridwidth = 2;
    constraints.gridx = 0;
    constraints.gridy = 3;
    this.main.add(time, constraints);

    /////////////////////////////////////
    constraints.gridwidth = 1;
    // image info panel
    JPanel img = new JPanel();
    img.setLayout(new GridBagLayout());
    // The etched border made for the time panel is reused as the base for this titled border and
    // for the later ones.
    TitledBorder imgBorder = BorderFactory.createTitledBorder(timeBorder,
        "Image Info");
    imgBorder.setTitleJustification(TitledBorder.LEFT);
    img.setBorder(imgBorder);

    // color type panel
    JPanel colts = new JPanel();
    colts.setLayout(new GridBagLayout());
    TitledBorder colBorder = BorderFactory.createTitledBorder(timeBorder,
        "Color Types");
    colBorder.setTitleJustification(TitledBorder.LEFT);
    colts.setBorder(colBorder);

    this.bAndw = new JRadioButton("Black and White");
    this.bAndw.setSelected(true);
    this.mass = new JRadioButton("Color Based on Mass");
    this.velocity = new JRadioButton("Color Based on Velocity");
    ButtonGroup group = new ButtonGroup();
    group.add(this.bAndw);
    group.add(this.mass);
    group.add(this.velocity);

    constraints.gridx = 0;
    constraints.gridy = 0;
    colts.add(this.bAndw, constraints);
    constraints.gridy = 1;
    colts.add(this.mass, constraints);
    constraints.gridy = 2;
    colts.add(this.velocity, constraints);

    // gridx and gridy restart at 0,0 because grid positions are relative to the panel a component
    // is added to, not to main.
    constraints.gridx = 0;
    constraints.gridy = 0;
    img.add(colts, constraints);

    // image width panel
    JPanel siz = new JPanel();
    siz.setLayout(new GridBagLayout());

    JLabel w = new JLabel("Image Width:");
    constraints.gridx = 0;
    constraints.gridy = 0;
    siz.add(w, constraints);

    this.iWidth = new JTextField(10);
    this.iWidth.setText("800");
    constraints.gridx = 1;
    siz.add(this.iWidth, constraints);

    JLabel h = new JLabel("Image Height:");
    constraints.gridx = 0;
    constraints.gridy = 1;
    siz.add(h, constraints);

    this.iHeight = new JTextField(10);
    this.iHeight.setText("800");
    constraints.gridx = 1;
    siz.add(this.iHeight, constraints);

    // add img size panel to the window
    constraints.gridx = 1;
    constraints.gridy = 0;
    img.add(siz, constraints);

    // add image panel to window
    constraints.gridx = 0;
    constraints.gridy = 4;
    // The image panel sits in row 4 with the gridwidth of 1 still in effect from the start of the
    // image section.
    this.main.add(img, constraints);

    /////////////////////////////////////
    // gloubus info panel
    JPanel globus = new JPanel();
    globus.setLayout(new GridBagLayout());

    TitledBorder globBorder = BorderFactory.createTitledBorder(timeBorder,
        "Globus Info");
    globBorder.setTitleJustification(TitledBorder.LEFT);
    globus.setBorder(globBorder);

    // master field
    JLabel master = new JLabel("MasterService URL:");
    constraints.gridx = 0;
    constraints.gridy = 0;
    globus.add(master, constraints);

    // There is no default, so if the master, factory and GridFTP locations are not typed in, empty
    // strings are passed on.
    this.masterURL = new JTextField(20);
    constraints.gridx = 1;
    globus.add(this.masterURL, constraints);

    // factory field
    JLabel factory = new JLabel("FactoryService URL:");
    constraints.gridx = 0;
    constraints.gridy = 1;
    globus.add(factory, constraints);

    this.factoryURL = new JTextField(20);
    constraints.gridx = 1;
    globus.add(this.factoryURL, constraints);

    // gridftp field
    JLabel ftp = new JLabel("GridFTP Server Location:");
    constraints.gridx = 0;
    constraints.gridy = 2;
    globus.add(ftp, constraints);

    this.gftpURL = new JTextField(20);
    constraints.gridx = 1;
    globus.add(this.gftpURL, constraints);

    // resID field
    JLabel res = new JLabel("Resource ID:");
    constraints.gridx = 0;
    constraints.gridy = 3;
    globus.add(res, constraints);

    this.resID = new JTextField(20);
    this.resID.setText("SciVizMasterServiceRes");
    constraints.gridx = 1;
    globus.add(this.resID, constraints);

    // add final globus panel to screen
    constraints.gridx = 0;
    constraints.gridy = 5;
    this.main.add(globus, constraints);

    /////////////////////////////////////
    // START BUTTON
    /////////////////////////////////////

    final JButton strt = new JButton("Start");
    // strt is final so that this anonymous listener can change its label.
    strt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("START PRESSED\n");
        strt.setText("Running");

        // The colour choice becomes a code string: 0 for black and white, 1 for mass, 2 for
        // velocity. The null start value would remain only if no button were selected.
        String clrType = null;
        if (bAndw.isSelected()) {
          clrType = "0";
        }
        else if (mass.isSelected()) {
          clrType = "1";
        }
        else if (velocity.isSelected()) {
          clrType = "2";
        }

        // All values pass as raw text in the order of the ProgressDialog constructor: bodies,
        // angle, output file, dtime, tstop, dtout, colour code, width, height, master, factory,
        // GridFTP and resource ID. Each press creates a new dialog and replaces the earlier
        // reference in pd.
        pd = new ProgressDialog(num.getText(),
                                ang.getText(),
                                treecodeOut.getText(),
                                GuiMain.this.dt.getText(),
                                GuiMain.this.ts.getText(),
                                GuiMain.this.dout.getText(),
                                clrType,
                                iWidth.getText(),
                                iHeight.getText(),
                                masterURL.getText(),
                                factoryURL.getText(),
                                gftpURL.getText(),
                                resID.getText()
                               );
        strt.setText("Start");
      }
    });

    // The Start button is anchored at the top left of its cell in row 6, below the Globus panel.
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.insets = new Insets(15, 8, 5, 8);
    constraints.gridx = 0;
    constraints.gridy = 6;
    this.main.add(strt, constraints);
  }

  /**
   * If the system look and feel fails to load, the failure is ignored and Swing keeps its default
   * look.
   */
  private void set_look_and_feel() {
    try {
      UIManager.setLookAndFeel(
          UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {}
  }

  public static void main(String[] args) {
    // Frame construction is deferred to the event dispatch thread, where Swing components are
    // meant to be created.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new GuiMain().create_and_show_gui();
      }
    });
  }
}
