/*
 * Asks for a username and password and passes them to the roster model's download when OK is
 * pressed. The download-parameters window opens it after storing those parameters, and it hides
 * itself only once the download call returns.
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
import javax.swing.JPasswordField;

public class RosterPasswordParams extends JFrame {

  private Gradebook parentFrame;
  private RosterTableModel rosterModel;
  private ResourceBundle resbundle;

  /**
   * Both entries are password fields, so each is read through getPassword as a char array.
   */
  private JPasswordField username, password;

  private String theUsername = null;
  private String thePassword = null;

  public RosterPasswordParams (Gradebook theGradebook, 
			       RosterTableModel theModel, 
			       ResourceBundle bundle) {
    super("");
    parentFrame = theGradebook;
    rosterModel = theModel;
    resbundle = bundle;

    this.setTitle(resbundle.getString("passwordConstructor"));

    getContentPane();

    JPanel labelPane = new JPanel();
    labelPane.setLayout(new GridLayout(0,1));
    labelPane.add(new JLabel(resbundle.getString("username")));
    labelPane.add(new JLabel(resbundle.getString("password")));

    username = new JPasswordField();
    username.setEditable(true);
    username.setColumns(10);

    password = new JPasswordField();
    password.setEditable(true);
    password.setColumns(10);

    JPanel fieldPane = new JPanel();
    fieldPane.setLayout(new GridLayout(0,1));
    fieldPane.add(username);
    fieldPane.add(password);

    JPanel buttonPane = new JPanel();
    buttonPane.add(new JButton(new okAction()));

    JPanel contentPane = new JPanel();
    contentPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    contentPane.setLayout(new BorderLayout());
    contentPane.add(labelPane, BorderLayout.CENTER);
    contentPane.add(fieldPane, BorderLayout.EAST);
    contentPane.add(buttonPane, BorderLayout.SOUTH);

    this.setContentPane(contentPane);
    this.setSize(300,150);
  }
  
  private class okAction extends AbstractAction {

    public okAction () {
      super(resbundle.getString("okToDownload"));
    }

    public void actionPerformed (ActionEvent e) {
      // Each char array becomes a String here; an empty field gives an empty string.
      theUsername = new String(username.getPassword());
      thePassword = new String(password.getPassword());

      // If either entry is empty an error dialog appears, no download is attempted and the window
      // stays open.
      if (theUsername == null || theUsername.equals("") ||
	  thePassword == null || thePassword.equals("")) {

	JOptionPane.showMessageDialog(RosterPasswordParams.this,
				      resbundle.getString("missingFields"),
				      resbundle.getString("error"),
				      JOptionPane.ERROR_MESSAGE);
      }
      else {
	// The download runs inside this event handler, so the window hides only after it returns; a
	// download that throws would leave the window showing.
	rosterModel.download(theUsername, thePassword);
	hide();
      }
			    
      
    }

  }

}
