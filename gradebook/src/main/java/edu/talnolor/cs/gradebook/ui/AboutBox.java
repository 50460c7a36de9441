package edu.talnolor.cs.gradebook.ui;

import java.awt.BorderLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class implements the window that tells what the
 * program is.
 *
 */

public class AboutBox extends JFrame {
    private ResourceBundle resbundle;

    /**
     * Reads its own strings, since the Gradebook hands it nothing.
     */
    public AboutBox() {
        super("");

        resbundle = ResourceBundle.getBundle("gradebookstrings", Locale.getDefault());

        setTitle(resbundle.getString("aboutConstructor"));

	JPanel contentPane = new JPanel();
	contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
	contentPane.setLayout(new BorderLayout());
	contentPane.add(new JLabel(resbundle.getString("frameConstructor")), BorderLayout.NORTH);
	contentPane.add(new JLabel(resbundle.getString("aboutText")), BorderLayout.CENTER);
	setContentPane(contentPane);

	pack();
    }
}
