/*
 * Edits one Student's name, course, ssn, email and active flag in a window, writing into that
 * Student object directly. The show method refills the widgets from the student each time the
 * window opens. Property-change events copy widget values back as they arrive, and the commit
 * button copies every field once more, merges the student into the roster and hides the window.
 */
package edu.talnolor.cs.gradebook.ui;

import edu.talnolor.cs.gradebook.model.Student;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class StudentEditor extends JFrame 
  implements PropertyChangeListener {

  private JFrame parentFrame;
  private RosterTableModel rosterModel;
  /**
   * The student is edited in place, so changes made here are visible through this object before
   * commit.
   */
  private Student studentModel;
  private ResourceBundle resbundle;

  private JTextField name, course, ssn, email;
  private JCheckBox isActive;

  public StudentEditor (JFrame theGradebook, 
			RosterTableModel theRoster,
			Student theStudent,
			ResourceBundle bundle) {
    super("");
    parentFrame = theGradebook;
    rosterModel = theRoster;
    studentModel = theStudent;
    resbundle = bundle;

    this.setTitle(resbundle.getString("studentEditor"));

    getContentPane();

    JPanel labelPane = new JPanel();
    labelPane.setLayout(new GridLayout(0,1));
    labelPane.add(new JLabel(resbundle.getString("name")));
    labelPane.add(new JLabel(resbundle.getString("course")));
    labelPane.add(new JLabel(resbundle.getString("ssn")));
    labelPane.add(new JLabel(resbundle.getString("email")));
    labelPane.add(new JLabel(resbundle.getString("active")));

    // Labels and widgets sit in two one-column grids side by side, so each label pairs with the
    // widget at the same position, and the add order below must match the label order.
    JPanel fieldPane = new JPanel();
    fieldPane.setLayout(new GridLayout(0,1));

    name = new JTextField();
    name.setEditable(true);
    name.setColumns(20);
    name.addPropertyChangeListener(this);
    fieldPane.add(name);

    course = new JTextField();
    course.setEditable(true);
    course.setColumns(8);
    course.addPropertyChangeListener(this);
    fieldPane.add(course);

    ssn = new JTextField();
    ssn.setEditable(true);
    ssn.setColumns(11);
    ssn.addPropertyChangeListener(this);
    fieldPane.add(ssn);

    email = new JTextField();
    email.setEditable(true);
    email.setColumns(11);
    email.addPropertyChangeListener(this);
    fieldPane.add(email);

    isActive = new JCheckBox();
    isActive.addPropertyChangeListener(this);
    fieldPane.add(isActive);


    JPanel buttonPane = new JPanel();
    buttonPane.add(new JButton(new commitAction()));
    
    JPanel contentPane = new JPanel();
    contentPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    contentPane.setLayout(new BorderLayout());
    contentPane.add(labelPane, BorderLayout.CENTER);
    contentPane.add(fieldPane, BorderLayout.EAST);
    contentPane.add(buttonPane, BorderLayout.SOUTH);

    this.setContentPane(contentPane);
    this.pack();
  }

  /**
   * Widgets are loaded before super.show so every opening displays the student's current values.
   */
  public void show() {
    name.setText(studentModel.name);
    course.setText(studentModel.course);
    ssn.setText(studentModel.ssn);
    email.setText(studentModel.email);
    isActive.setSelected(studentModel.isActive);
    
    super.show();
  }

  /**
   * Only events named text or selected are handled; the source is compared by identity to pick
   * which student field to update, and events from any other source are ignored.
   */
  public void propertyChange(PropertyChangeEvent e) {
    if ("text".equals(e.getPropertyName()) || "selected".equals(e.getPropertyName())) {
      Object source=e.getSource();
      if (source==name)
	studentModel.name = name.getText();
      else if (source==course)
	studentModel.course = course.getText();
      else if (source==ssn)
	studentModel.ssn = ssn.getText();
      else if (source==email)
	studentModel.email = email.getText();
      else if (source==isActive)
	studentModel.isActive = isActive.isSelected();
    }
  }
  
  private class commitAction extends AbstractAction {

    public commitAction () {
      super(resbundle.getString("commit"));
    }

    public void actionPerformed (ActionEvent e) {
      // All five values are copied again here, so the student is complete at commit even if no
      // property events reached it.
      studentModel.name = name.getText();
      studentModel.course = course.getText();
      studentModel.ssn = ssn.getText();
      studentModel.email = email.getText();
      studentModel.isActive = isActive.isSelected();

      rosterModel.mergeStudent(studentModel);

      // When the roster has no download setup, the student's course is passed to setCourses, after
      // the merge, so such a roster takes its course from the last committed student.
      if (!rosterModel.knowsHowToDownload()) {
	rosterModel.setCourses(studentModel.course);
      }

      hide();
    }

  }

}
