package edu.talnolor.cs.gradebook.ui;

import edu.talnolor.cs.gradebook.model.GradeGroup;
import edu.talnolor.cs.gradebook.model.GradeItem;
import edu.talnolor.cs.gradebook.model.GradeObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class implements the UI for editing the grade
 * policy: the tree of grade groups and items, and the
 * maximum grade, weight and counts of each.
 *
 */

public class GradePolicy extends JFrame implements PropertyChangeListener, TreeSelectionListener {
    private JFrame parentFrame;
    private RosterTableModel rosterModel;
    private ResourceBundle resbundle;
    private JTree tree;
    private DefaultTreeModel treeModel;
    private DefaultMutableTreeNode selectedNode;
    private JFormattedTextField name;
    private JFormattedTextField maxGrade;
    private JFormattedTextField weight;
    private JFormattedTextField maxOccurs;
    private JFormattedTextField countsAs;
    private JFormattedTextField maxItems;

    // Set while the fields or the tree are filled from the model, so that doing so is not taken
    // for an edit.
    private boolean loading = false;

    /**
     * The tree stays empty until show() loads the policy from the roster model; each committed
     * edit is then written back to that model.
     */
    public GradePolicy(JFrame parent, RosterTableModel roster, ResourceBundle bundle) {
        super("");

        parentFrame = parent;
        rosterModel = roster;
        resbundle = bundle;

        setTitle(resbundle.getString("policyConstructor"));

	// Groups show as folders even while they are empty.
	treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(), true);
	tree = new JTree(treeModel);
	tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	tree.addTreeSelectionListener(this);

        JPanel labelPane = new JPanel();
        labelPane.setLayout(new GridLayout(0, 1));
        labelPane.add(new JLabel(resbundle.getString("policyName")));
        labelPane.add(new JLabel(resbundle.getString("policyMaxGrade")));
        labelPane.add(new JLabel(resbundle.getString("policyWeight")));
        labelPane.add(new JLabel(resbundle.getString("policyMaxOccurs")));
        labelPane.add(new JLabel(resbundle.getString("policyCountsAs")));
        labelPane.add(new JLabel(resbundle.getString("policyMaxItems")));

	JPanel fieldPane = new JPanel();
	fieldPane.setLayout(new GridLayout(0, 1));

	// Typed text is inserted, not written over the name.
	DefaultFormatter textformat = new DefaultFormatter();
	textformat.setOverwriteMode(false);

	// Grades and weights come back as Double and counts as Integer, the classes load() sets,
	// so committing an unchanged field changes nothing.
	NumberFormatter numberformat = new NumberFormatter();
	numberformat.setValueClass(Double.class);
	NumberFormatter countformat = new NumberFormatter(NumberFormat.getIntegerInstance());
	countformat.setValueClass(Integer.class);

	name = addField(fieldPane, textformat, 12);
	maxGrade = addField(fieldPane, numberformat, 5);
	weight = addField(fieldPane, numberformat, 5);
	maxOccurs = addField(fieldPane, countformat, 5);
	countsAs = addField(fieldPane, countformat, 5);
	maxItems = addField(fieldPane, countformat, 5);

	JPanel editPane = new JPanel();
	editPane.setLayout(new BorderLayout());
	editPane.add(labelPane, BorderLayout.CENTER);
	editPane.add(fieldPane, BorderLayout.EAST);

	JPanel buttonPane = new JPanel();
	buttonPane.add(new JButton(new addAction(resbundle.getString("addItem"), false)));
	buttonPane.add(new JButton(new addAction(resbundle.getString("addGroup"), true)));
	buttonPane.add(new JButton(new deleteAction()));

	JPanel contentPane = new JPanel();
	contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
	contentPane.setLayout(new BorderLayout(20,20));
	contentPane.add(new JScrollPane(tree), BorderLayout.CENTER);
	contentPane.add(editPane, BorderLayout.EAST);
	contentPane.add(buttonPane, BorderLayout.SOUTH);
	setContentPane(contentPane);

	setSize(550,300);
    }

    private JFormattedTextField addField(JPanel pane, DefaultFormatter format, int columns) {
	JFormattedTextField field = new JFormattedTextField(format);
	field.setEditable(true);
	field.setColumns(columns);
	field.addPropertyChangeListener(this);
	// When focus is lost, text that cannot be parsed reverts to the last good value instead of
	// staying in the field.
	field.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	pane.add(field);
	return field;
    }

    /**
     * The tree is reloaded on every show, since another file may have been opened into the roster
     * since the last time.
     */
    public void show() {
	String selectName = null;

	if (selectedNode != null)
	    selectName = ((GradeObject) selectedNode.getUserObject()).name;

	loadTree(selectName, -1);

	super.show();
    }

    /**
     * Fills the tree from the model, then selects the object with the given name or, for an index
     * of 0 or more, that child of it; the top group if there is no such object.
     */
    private void loadTree(String selectName, int childIdx) {
	loading = true;
	DefaultMutableTreeNode root = makeNode(rosterModel.getGradeGroup());
	treeModel.setRoot(root);

	for (int i = 0; i < tree.getRowCount(); i++)
	    tree.expandRow(i);

	DefaultMutableTreeNode node = root;
	Enumeration nodes = root.preorderEnumeration();
	while (nodes.hasMoreElements()) {
	    DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodes.nextElement();

	    if (((GradeObject) n.getUserObject()).name.equals(selectName)) {
		node = n;
		break;
	    }
	}

	if (childIdx >= 0 && childIdx < node.getChildCount())
	    node = (DefaultMutableTreeNode) node.getChildAt(childIdx);

	loading = false;

	// Selecting the node loads its fields through valueChanged.
	TreePath path = new TreePath(node.getPath());
	tree.setSelectionPath(path);
	tree.scrollPathToVisible(path);
    }

    private DefaultMutableTreeNode makeNode(GradeObject obj) {
	DefaultMutableTreeNode node = new DefaultMutableTreeNode(obj, obj instanceof GradeGroup);

	if (obj instanceof GradeGroup) {
	    GradeObject[] items = ((GradeGroup) obj).items;

	    for (int i = 0; i < items.length; i++)
		node.add(makeNode(items[i]));
	}

	return node;
    }

    /**
     * This method gets called every time another grade item or group is selected.
     */
    public void valueChanged(TreeSelectionEvent e) {
	if (loading)
	    return;

	// A value still being typed belongs to the object shown so far, so it is committed before
	// the fields change over.
	Component owner = getFocusOwner();
	if (owner instanceof JFormattedTextField && ((JFormattedTextField) owner).isEditValid()) {
	    try {
		((JFormattedTextField) owner).commitEdit();
	    } catch (ParseException ex) {}
	}

	selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
	loadFields();
    }

    /**
     * Shows the selected object's values; only the fields that apply to it can be edited.
     */
    private void loadFields() {
	loading = true;

	GradeObject obj = null;
	if (selectedNode != null)
	    obj = (GradeObject) selectedNode.getUserObject();

	boolean isItem = obj instanceof GradeItem;
	boolean isGroup = obj instanceof GradeGroup;

	name.setValue(obj == null ? null : obj.name);
	maxGrade.setValue(obj == null ? null : new Double(rosterModel.getMaxGrade(obj.name)));
	weight.setValue(obj == null ? null : new Double(rosterModel.getWeight(obj.name)));
	maxOccurs.setValue(isItem ? new Integer(rosterModel.getMaxOccurs(obj.name)) : null);
	countsAs.setValue(isItem ? new Integer(rosterModel.getCountsAs(obj.name)) : null);
	maxItems.setValue(isGroup ? new Integer(rosterModel.getMaxItems(obj.name)) : null);

	name.setEnabled(obj != null);
	maxGrade.setEnabled(obj != null);
	weight.setEnabled(obj != null);
	maxOccurs.setEnabled(isItem);
	countsAs.setEnabled(isItem);
	maxItems.setEnabled(isGroup);

	loading = false;
    }

    /**
     *
     * This method gets called every time one of the text fields is updated.
     *
     */
    public void propertyChange(PropertyChangeEvent e) {
	// Only a committed value change is acted on, and not the values loadFields() sets.
	if(!"value".equals(e.getPropertyName()) || loading || selectedNode == null)
	    return;

	Object source = e.getSource();
	Object value = ((JFormattedTextField) source).getValue();
	String objName = ((GradeObject) selectedNode.getUserObject()).name;

	// A cleared field changes nothing and is refilled with the model's current value below.
	if(value == null)
	    source = null;

	if(source == name) {
	    if(rosterModel.setGradeItemName(objName, (String) value))
		objName = (String) value;
	    else
		showError("duplicateName");
	}
	else if(source == maxGrade) {
	    rosterModel.setMaxGrade(objName, ((Number) value).doubleValue());
	    rosterModel.reinit();
	}
	else if(source == weight) {
	    rosterModel.setWeight(objName, ((Number) value).doubleValue());
	    rosterModel.reinit();
	}
	else if(source == maxOccurs) {
	    // Refused when some student has a grade in an occurrence that would go.
	    if(!rosterModel.setMaxOccurs(objName, ((Number) value).intValue()))
		showError("gradesWouldBeLost");
	}
	else if(source == countsAs) {
	    rosterModel.setCountsAs(objName, ((Number) value).intValue());
	    rosterModel.reinit();
	}
	else if(source == maxItems) {
	    rosterModel.setMaxItems(objName, ((Number) value).intValue());
	    rosterModel.reinit();
	}

	// The node takes the object as the model now has it, so a refused change shows the old value
	// again.
	selectedNode.setUserObject(rosterModel.getGradeObject(objName));
	treeModel.nodeChanged(selectedNode);
	loadFields();
    }

    private void showError(String key) {
	JOptionPane.showMessageDialog(this, resbundle.getString(key),
				      resbundle.getString("error"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Adds a new item or group into the selected group, at its end; with an item selected, into
     * that item's group just after it.
     */
    private class addAction extends AbstractAction {
	private boolean isGroup;

	public addAction(String text, boolean group) {
	    super(text);
	    isGroup = group;
	}

	public void actionPerformed(ActionEvent e) {
	    if (selectedNode == null)
		return;

	    DefaultMutableTreeNode parent = selectedNode;
	    int idx = parent.getChildCount();

	    if (!(selectedNode.getUserObject() instanceof GradeGroup)) {
		parent = (DefaultMutableTreeNode) selectedNode.getParent();
		idx = parent.getIndex(selectedNode) + 1;
	    }

	    String parentName = ((GradeObject) parent.getUserObject()).name;

	    if (isGroup) {
		// An empty group adds no column; reinit marks the roster unsaved.
		rosterModel.addGradeGroup(parentName, idx);
		rosterModel.reinit();
	    }
	    else {
		rosterModel.addGradeItem(parentName, idx);
	    }

	    loadTree(parentName, idx);
	}
    }

    /**
     * Deletes the selected item or group, then selects its parent.
     */
    private class deleteAction extends AbstractAction {
	public deleteAction() {
	    super(resbundle.getString("delete"));
	}

	public void actionPerformed(ActionEvent e) {
	    if (selectedNode == null)
		return;

	    String objName = ((GradeObject) selectedNode.getUserObject()).name;

	    // Refused for the top group and while some student has a grade in it.
	    if (!rosterModel.delGradeObject(objName)) {
		showError("cannotDelete");
		return;
	    }

	    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selectedNode.getParent();
	    loadTree(((GradeObject) parent.getUserObject()).name, -1);
	}
    }
}
