/*
 * A window of four number fields, each beside a label, for editing the lowest marks that earn
 * grades A through D; the bounds are held in a shared RosterTableModel. show loads the model's
 * current bounds into the fields. The frame listens to its own fields, and propertyChange writes
 * each committed value back through the matching setter, or puts the model's bound back when a
 * field is cleared. The resource bundle supplies the title and the label texts.
 */
package edu.talnolor.cs.gradebook.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

/**
 * This class implements the UI for editing the lower
 * grade bounds for A through D.
 *
 */

public class GradeBounds extends JFrame implements PropertyChangeListener {
    private JFrame parentFrame;
    private RosterTableModel rosterModel;
    private ResourceBundle resbundle;
    private JFormattedTextField boundA;
    private JFormattedTextField boundB;
    private JFormattedTextField boundC;
    private JFormattedTextField boundD;




    public GradeBounds(JFrame parent, RosterTableModel roster, ResourceBundle bundle) {
        super("");
        
        parentFrame = parent;
        rosterModel = roster;
        resbundle = bundle;

        setTitle(resbundle.getString("boundsConstructor"));

        getContentPane();

        // Both grids have one column and any number of rows, so the four labels, placed at
        // BorderLayout CENTER, line up in order with the four fields at EAST.
        JPanel labelPane = new JPanel();
        labelPane.setLayout(new GridLayout(0, 1));
        labelPane.add(new JLabel(resbundle.getString("boundA")));
        labelPane.add(new JLabel(resbundle.getString("boundB")));
        labelPane.add(new JLabel(resbundle.getString("boundC")));
        labelPane.add(new JLabel(resbundle.getString("boundD")));

	JPanel fieldPane = new JPanel();
	fieldPane.setLayout(new GridLayout(0, 1));

        NumberFormatter numberformat = new NumberFormatter();
        
        // The four fields share one NumberFormatter and use COMMIT_OR_REVERT, so leaving a field
        // commits text that parses as a number, which fires a value change, and otherwise restores
        // the last valid value.
        boundA = new JFormattedTextField(numberformat);
	boundA.setEditable(true);
	boundA.setColumns(5);
	boundA.addPropertyChangeListener(this);
	boundA.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	fieldPane.add(boundA);
	
	boundB = new JFormattedTextField(numberformat);
	boundB.setEditable(true);
	boundB.setColumns(5);
	boundB.addPropertyChangeListener(this);
	boundB.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	fieldPane.add(boundB);

	boundC = new JFormattedTextField(numberformat);
	boundC.setEditable(true);
	boundC.setColumns(5);
	boundC.addPropertyChangeListener(this);
	boundC.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	fieldPane.add(boundC);

	boundD = new JFormattedTextField(numberformat);
	boundD.setEditable(true);
	boundD.setColumns(5);
	boundD.addPropertyChangeListener(this);
	boundD.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	fieldPane.add(boundD);

	JPanel contentPane = new JPanel();
	contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
	contentPane.setLayout(new BorderLayout());
	contentPane.add(labelPane, BorderLayout.CENTER);
	contentPane.add(fieldPane, BorderLayout.EAST);
	setContentPane(contentPane);
	
	setSize(300,150);
    }

    /**
     *
     * This method gets called every time one of the text fields is updated.
     *
     */
    public void propertyChange(PropertyChangeEvent e) {
	// Only value changes touch the model; any other property event from a formatted field is
	// ignored.
	if("value".equals(e.getPropertyName())) {
	    Object source = e.getSource();
	    
	    if(source == boundA) {
		Number value = (Number)boundA.getValue();
		                
		// The restoring setValue raises another value event, which takes the else branch and hands
		// the same bound back to the model.
		if(boundA.getValue() == null) {
		    // Restore the current bound if the value is blank
		    
		    boundA.setValue(new Double(rosterModel.getLowerBoundForA()));
		}
		else {
		    double amount = value.doubleValue();
                    
		    rosterModel.setLowerBoundForA(amount);
		}
	    }
	    else if(source == boundB) {
		Number value = (Number)boundB.getValue();
                
		if(boundB.getValue() == null) {
		    boundB.setValue(new Double(rosterModel.getLowerBoundForB()));
		}
		else {
		    double amount = value.doubleValue();
                    
		    rosterModel.setLowerBoundForB(amount);
		}
	    }
	    else if(source == boundC) {
		Number value = (Number)boundC.getValue();
                
		if(boundC.getValue() == null) {
		    boundC.setValue(new Double(rosterModel.getLowerBoundForC()));
		}
		else {
		    double amount = value.doubleValue();
                    
		    rosterModel.setLowerBoundForC(amount);
		}
	    }
	    else if(source == boundD) {
		Number value = (Number)boundD.getValue();
                
		if(boundD.getValue() == null) {
		    boundD.setValue(new Double(rosterModel.getLowerBoundForD()));
		}
		else {
		    double amount = value.doubleValue();
                    
		    rosterModel.setLowerBoundForD(amount);
		}
	    }	    
	}
    }
    
    /**
     * Each setValue here can raise a value event, so the model's setters may be called with the
     * bounds they already hold before the window appears.
     */
    public void show() {
	boundA.setValue(new Double(rosterModel.getLowerBoundForA()));
	boundB.setValue(new Double(rosterModel.getLowerBoundForB()));
	boundC.setValue(new Double(rosterModel.getLowerBoundForC()));
	boundD.setValue(new Double(rosterModel.getLowerBoundForD()));

	super.show();
    }    
}
