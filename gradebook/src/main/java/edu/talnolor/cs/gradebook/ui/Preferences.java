package edu.talnolor.cs.gradebook.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class implements the UI for editing the user's
 * preferences: the folders the file choosers start in.
 *
 */

public class Preferences extends JFrame {
    // The same preferences node and keys the Gradebook window reads and writes.
    private java.util.prefs.Preferences userprefs = java.util.prefs.Preferences.userRoot()
	.node("/edu/talnolor/cs/gradebook/ui/Gradebook");
    private static final String[] KEYS = { "gbkdir", "htmldir", "txtdir" };

    private ResourceBundle resbundle;
    private JTextField[] dirs = new JTextField[KEYS.length];

    /**
     * The fields stay empty until show() loads the current folders; Save writes them back.
     */
    public Preferences() {
        super("");

        resbundle = ResourceBundle.getBundle("gradebookstrings", Locale.getDefault());

        setTitle(resbundle.getString("prefsConstructor"));

        JPanel labelPane = new JPanel();
        labelPane.setLayout(new GridLayout(0, 1));
        labelPane.add(new JLabel(resbundle.getString("prefsGbkDir")));
        labelPane.add(new JLabel(resbundle.getString("prefsHtmlDir")));
        labelPane.add(new JLabel(resbundle.getString("prefsTxtDir")));

	JPanel fieldPane = new JPanel();
	fieldPane.setLayout(new GridLayout(0, 1));

	for (int i = 0; i < dirs.length; i++) {
	    dirs[i] = new JTextField();
	    dirs[i].setColumns(25);
	    fieldPane.add(dirs[i]);
	}

	JPanel buttonPane = new JPanel();
	buttonPane.add(new JButton(new saveAction()));

	JPanel contentPane = new JPanel();
	contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
	contentPane.setLayout(new BorderLayout());
	contentPane.add(labelPane, BorderLayout.CENTER);
	contentPane.add(fieldPane, BorderLayout.EAST);
	contentPane.add(buttonPane, BorderLayout.SOUTH);
	setContentPane(contentPane);

	pack();
    }

    /**
     * The fields are reloaded on every show, since the file choosers change the folders too.
     */
    public void show() {
	for (int i = 0; i < dirs.length; i++)
	    dirs[i].setText(userprefs.get(KEYS[i], ""));

	super.show();
    }

    private class saveAction extends AbstractAction {
	public saveAction() {
	    super(resbundle.getString("prefsSave"));
	}

	/**
	 * A blank field drops the folder, so that chooser starts in the default folder again.
	 */
	public void actionPerformed(ActionEvent e) {
	    for (int i = 0; i < dirs.length; i++) {
		String dir = dirs[i].getText().trim();

		if (dir.equals(""))
		    userprefs.remove(KEYS[i]);
		else
		    userprefs.put(KEYS[i], dir);
	    }

	    // A failed flush is ignored; the folders stay set for this session only.
	    try {
		userprefs.flush();
	    } catch (BackingStoreException ex) {}

	    hide();
	}
    }
}
