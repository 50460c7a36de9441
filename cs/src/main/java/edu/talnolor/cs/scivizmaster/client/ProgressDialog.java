/*
 * Shows a small progress window for one simulation run and updates it by polling a Task. The
 * constructor works out the expected image count from tstop and dtout, creates the Task, and
 * builds the window with a progress bar sized to that count. It then starts the task and a Swing
 * Timer. Every 100 ms the timer copies the task's progress into the bar and its message into the
 * title. When the task reports done, the timer stops itself, fills the bar, and hides and disposes
 * of the window.
 */
package edu.talnolor.cs.scivizmaster.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class ProgressDialog {

  private JProgressBar progBar;
  private JLabel actionMsg;
  private Task task;
  private JFrame frame;
  /**
   * This is the maximum of the progress bar. It must be set before createAndShowGUI, because
   * create_components reads it.
   */
  private int numImgs;

  private Timer timer; // timer object for progress bar updates

  public ProgressDialog(String nbodies,
                        String theta,
                        String outfile,
                        String dtime,
                        String tstop,
                        String dtout,
                        String colortype,
                        String iwidth,
                        String iheight,
                        String master,
                        String factory,
                        String gftp,
                        String resid) {

    // parse input
    FractionParser p = new FractionParser();
    // There is one image per output interval plus the first one. With the form defaults, tstop 2
    // and dtout 1/64 give 2 / 0.015625 + 1 = 129.
    double itervalue = (p.convert(tstop) / p.convert(dtout)) + 1;
    Double nd = new Double(itervalue);
    // intValue drops any fractional part, so 10.5 becomes 10.
    this.numImgs = nd.intValue();

    System.out.println("CONSTRUCT PROGRESS, STARTING TASK WITH " +
                       this.numImgs +
                       " imgs \n");

    // task that does the processing while the dialog is updated
    this.task = new Task(nbodies);

    // create the actual dialog window and show it
    this.createAndShowGUI();

    // create timer that will call action listener
    // to update the progress bar every x amount of milliseconds
    timer = new Timer(100, new ActionListener() {
      public void actionPerformed(ActionEvent e) {

        progBar.setValue(task.getCurrent());
        String msg = task.getMessage();
        if (msg != null) {
          frame.setTitle(msg);
        }

        if (task.isDone()) {
          // The timer is stopped first so that later ticks do not update the closed frame. The bar
          // is then set to its maximum even if the last count the task reported was lower.
          timer.stop();
          progBar.setValue(progBar.getMaximum());
          frame.setVisible(false);
          frame.dispose();
        }
      }
    });

    // start the task
    this.task.go(nbodies,
                 theta,
                 outfile,
                 dtime,
                 tstop,
                 dtout,
                 colortype,
                 iwidth,
                 iheight,
                 master,
                 factory,
                 gftp,
                 resid);
    // The timer starts only after go has returned, and its first tick fires 100 ms later.
    this.timer.start();

  }

  // creates all other components (text, progress bar, etc) for the gui
  private void create_components() {

    // initialize and set a new gridbag layout for main panel
    JPanel mainWindow = new JPanel();
    mainWindow.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    JLabel monitoring = new JLabel("Monitoring");
    c.gridx = 0;
    c.gridx = 0;
    mainWindow.add(monitoring,c);

    this.actionMsg = new JLabel("Progress");
    c.gridx = 1;
    mainWindow.add(this.actionMsg,c);

    // The bar runs from 0 to numImgs and draws its progress as a percentage string.
    this.progBar = new JProgressBar(0,this.numImgs);
    this.progBar.setValue(0);
    this.progBar.setStringPainted(true);

    c.insets = new Insets(5,20,5,8);
    c.gridx = 2;
    mainWindow.add(this.progBar,c);

    this.frame.getContentPane().add(mainWindow);
  }

  private void createAndShowGUI() {

    this.frame = new JFrame("Progress");

    // set up components
    this.create_components();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The vertical position uses the preferred height before pack, so the window's centre sits
    // about 150 pixels below the centre of the screen.
    this.frame.setLocation(screenSize.width / 2 - 100,
                     screenSize.height / 2 - (int)(this.frame.getPreferredSize().getHeight() / 2) + 150);

    // pack on the next line resizes the frame to its preferred size, so this 200-pixel width does
    // not last.
    this.frame.setSize(200,(int)this.frame.getPreferredSize().getHeight());
    this.frame.pack();
    this.frame.setVisible(true);
  }
}
