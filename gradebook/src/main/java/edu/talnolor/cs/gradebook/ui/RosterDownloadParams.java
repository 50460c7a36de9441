/*
 * Collects the year, semester, department, course and section for a roster download and hands them
 * on when OK is pressed. The OK action reads every widget into the fields below and rejects an
 * empty text field with a dialog. Otherwise it hides this window, shows the password window and
 * stores the values in the roster model.
 */
package edu.talnolor.cs.gradebook.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import edu.talnolor.cs.gradebook.download.Downloader;

public class RosterDownloadParams extends JFrame {

  private Gradebook parentFrame;
  /**
   * Window opened once the parameters pass validation.
   */
  private RosterPasswordParams passwordBox;
  private RosterTableModel rosterModel;
  private ResourceBundle resbundle;

  private JComboBox yearbox, semesterbox;
  private JTextField dept, course, section;

  /**
   * Defaults match the initial widgets only partly: yearbox starts at its first entry but
   * semesterbox starts at fall, not spring.
   */
  private int theYear = 2003;
  private int theSemester = Downloader.SPRING;
  private String theDept = "COSC";
  private String theCourse = null;
  private String theSection = "01";

  public RosterDownloadParams (Gradebook theGradebook, RosterPasswordParams theBox,
			       RosterTableModel theModel,
			       ResourceBundle bundle) {
    super("");
    parentFrame = theGradebook;
    passwordBox = theBox;
    rosterModel = theModel;
    resbundle = bundle;

    this.setTitle(resbundle.getString("downloadConstructor"));

    getContentPane();

    // Labels and widgets sit in two one-column grids side by side, so each label pairs with the
    // widget at the same position, and both add orders must match.
    JPanel labelPane = new JPanel();
    labelPane.setLayout(new GridLayout(0,1));
    labelPane.add(new JLabel(resbundle.getString("year")));
    labelPane.add(new JLabel(resbundle.getString("semester")));
    labelPane.add(new JLabel(resbundle.getString("dept")));
    labelPane.add(new JLabel(resbundle.getString("course")));
    labelPane.add(new JLabel(resbundle.getString("section")));

    // All entries are digit strings, so the OK action can parse the selection with
    // Integer.parseInt.
    yearbox = new JComboBox();
    yearbox.addItem("2003");
    yearbox.addItem("2004");
    yearbox.addItem("2005");
    yearbox.addItem("2006");
    yearbox.addItem("2007");
    yearbox.addItem("2008");
    yearbox.addItem("2009");
    yearbox.addItem("2010");    

    yearbox.setSelectedIndex(0);

    semesterbox = new JComboBox();
    semesterbox.addItem(resbundle.getString("spring"));
    semesterbox.addItem(resbundle.getString("summer"));
    semesterbox.addItem(resbundle.getString("fall"));
    semesterbox.setSelectedIndex(2);

    dept = new JTextField();
    dept.setEditable(true);
    dept.setColumns(5);
    dept.setText("COSC");

    course = new JTextField();
    course.setEditable(true);
    course.setColumns(5);

    section = new JTextField();
    section.setEditable(true);
    section.setColumns(5);
    section.setText("01");

    JPanel fieldPane = new JPanel();
    fieldPane.setLayout(new GridLayout(0,1));
    fieldPane.add(yearbox);
    fieldPane.add(semesterbox);
    fieldPane.add(dept);
    fieldPane.add(course);    
    fieldPane.add(section);

    JPanel buttonPane = new JPanel();
    buttonPane.add(new JButton(new okAction()));

    JPanel contentPane = new JPanel();
    contentPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    contentPane.setLayout(new BorderLayout());
    contentPane.add(labelPane, BorderLayout.CENTER);
    contentPane.add(fieldPane, BorderLayout.EAST);
    contentPane.add(buttonPane, BorderLayout.SOUTH);

    this.setContentPane(contentPane);
    this.setSize(400,250);
  }
  
  private class okAction extends AbstractAction {

    public okAction () {
      super(resbundle.getString("okToDownload"));
    }

    public void actionPerformed (ActionEvent e) {

      String s = (String) yearbox.getSelectedItem();
      theYear = Integer.parseInt(s);

      // semesters are numbered 1 = spring, 2 = summer, 3 = fall
      s = (String) semesterbox.getSelectedItem();
      // The displayed label is matched back against the bundle text, so the three labels must
      // differ; with no match only a message is printed and theSemester keeps its earlier value,
      // SPRING on a first press.
      if (s.equals(resbundle.getString("spring")))
	theSemester = Downloader.SPRING;
      else if (s.equals(resbundle.getString("summer")))
	theSemester = Downloader.SUMMER;
      else if (s.equals(resbundle.getString("fall")))
	theSemester = Downloader.FALL;
      else
	System.err.println("What semester is [" + s + "]?");

      // These fields are overwritten before validation, so a rejected press still leaves its
      // values here.
      theDept = dept.getText();

      theCourse = course.getText();

      theSection = section.getText();

      // The course field starts empty, so a first press without typing a course ends here, with
      // the window left open.
      if (theDept == null || theDept.equals("") ||
	  theCourse == null || theCourse.equals("") ||
	  theSection == null || theSection.equals("")) {

	JOptionPane.showMessageDialog(RosterDownloadParams.this,
				      resbundle.getString("missingFields"),
				      resbundle.getString("error"),
				      JOptionPane.ERROR_MESSAGE);
      }
      else {
	// Showing a frame does not block, so the parameters below reach the model within this same
	// event, before the password window's OK can run.
	hide();
	passwordBox.show();

	rosterModel.setDownloadParams(theYear,
				      theSemester,
				      theDept,
				      theCourse,
				      theSection);
      }
			    
      
    }

  }

}
