/*
 * Collects department, course and section for a roster import, then stores them in the roster
 * model and starts the import on the gradebook. The year and semester are never shown or changed
 * here, so they always reach the model as zero.
 */
package edu.talnolor.cs.gradebook.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RosterImportParams extends JFrame {

  private Gradebook parentFrame;
  private RosterTableModel rosterModel;
  private ResourceBundle resbundle;

  private JTextField dept, course, section;

  private int theYear = 0;
  private int theSemester = 0;
  private String theDept = "COSC";
  private String theCourse = "";
  /**
   * These defaults seed the text fields in the constructor; course starts empty.
   */
  private String theSection = "1";

  public RosterImportParams (Gradebook theGradebook, 
			     RosterTableModel theModel,
			     ResourceBundle bundle) {
    super("");
    parentFrame = theGradebook;
    rosterModel = theModel;
    resbundle = bundle;

    this.setTitle(resbundle.getString("importConstructor"));

    getContentPane();

    // Labels and fields sit in two one-column grids side by side, so each label pairs with the
    // field at the same position, and both add orders must match.
    JPanel labelPane = new JPanel();
    labelPane.setLayout(new GridLayout(0,1));
    labelPane.add(new JLabel(resbundle.getString("dept")));
    labelPane.add(new JLabel(resbundle.getString("course")));
    labelPane.add(new JLabel(resbundle.getString("section")));

    dept = new JTextField();
    dept.setEditable(true);
    dept.setColumns(5);
    dept.setText(theDept);

    course = new JTextField();
    course.setEditable(true);
    course.setColumns(5);
    course.setText(theCourse);
    
    section = new JTextField();
    section.setEditable(true);
    section.setColumns(5);
    section.setText(theSection);

    JPanel fieldPane = new JPanel();
    fieldPane.setLayout(new GridLayout(0,1));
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
      super(resbundle.getString("okToImport"));
    }

    public void actionPerformed (ActionEvent e) {

      // The fields are overwritten on every press, even when validation then fails.
      theDept = dept.getText();
      theCourse = course.getText();      
      theSection = section.getText();

      // Any empty field shows an error dialog and keeps the window open; nothing reaches the
      // model.
      if (theDept == null || theDept.equals("") ||
	  theCourse == null || theCourse.equals("") ||
	  theSection == null || theSection.equals("")) {

	JOptionPane.showMessageDialog(RosterImportParams.this,
				      resbundle.getString("missingFields"),
				      resbundle.getString("error"),
				      JOptionPane.ERROR_MESSAGE);
      }
      else {
	hide();

	// Parameters are stored before importFile is called, so the import sees this department,
	// course and section, with year and semester both zero.
	rosterModel.setDownloadParams(theYear,
				      theSemester,
				      theDept,
				      theCourse,
				      theSection);
	parentFrame.importFile();
      }
			    
      
    }

  }

}
