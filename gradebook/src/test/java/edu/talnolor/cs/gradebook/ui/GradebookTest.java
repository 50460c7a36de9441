/*
 * Exercises the Gradebook window end to end. Each test builds a window on the event thread, takes
 * its table model, and drives menu items, dialogs and cell edits. It then checks the table, the
 * title, the dirty flag and any written files. An action that shows a modal dialog is started with
 * invokeLater so the test thread stays free; await then polls the showing windows for the dialog,
 * and choose or answer act on it. Menu items and buttons are found by their bundle text. All
 * windows are disposed after each test, so await never finds a dialog left from an earlier one.
 */
package edu.talnolor.cs.gradebook.ui;

import static org.junit.Assert.*;

import edu.talnolor.cs.gradebook.download.HitWDownloaderTest;
import edu.talnolor.cs.gradebook.importer.WyoWebCsvImporterTest;
import edu.talnolor.cs.gradebook.model.GradeGroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives a real Gradebook window through its menu items; modal choosers and messages are
 * answered from the test thread while the item runs on the event thread.
 */
public class GradebookTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Gradebook g;
    private RosterTableModel model;
    private JTable table;

    /**
     * The window is built on the event thread, and its first JTable carries the roster model that
     * the checks read.
     */
    @Before
    public void start() throws Exception {
	g = call(() -> new Gradebook());
	table = all(g, JTable.class).get(0);
	model = (RosterTableModel) table.getModel();
    }

    @After
    public void close() throws Exception {
	// Disposes every window, dialogs included, so the next test's lookups see only its own
	// windows.
	run(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    @Test
    public void startShowsMenusAndAnEmptyRoster() throws Exception {
	assertTrue(g.isShowing());
	assertEquals("Gradebook", g.getTitle());
	assertEquals(5, g.getJMenuBar().getMenuCount());
	assertEquals("#,Course,Name,SSN,ID,E-mail,Letter,Final", heads());
	// The new roster has no students and shows a single row.
	assertEquals(1, model.getRowCount());
	assertFalse(model.isDirty());
    }

    @Test
    public void newOpensAnotherWindow() throws Exception {
	click("newItem");
	// all(null, ...) walks every showing window, so two Gradebook frames mean a second window was
	// opened.
	assertEquals(2, call(() -> all(null, Gradebook.class).size()).intValue());
    }

    @Test
    public void openSaveSaveAsAndClose() throws Exception {
	File f = fixture();
	// Saving a new roster over an existing file asks first
	clickLater("saveItem");
	choose(f);
	answer(JOptionPane.NO_OPTION);
	// No backup file appears because the overwrite was declined; after the accepted save below, a
	// "~1~" backup does appear.
	assertFalse(new File(f + "~1~").exists());
	clickLater("openItem");
	choose(f);
	// Two rows for Ann and Ben (Cy, inactive, gets none) plus nine more rows below them.
	assertEquals(2 + 9, model.getRowCount());
	// The title carries the file's canonical path.
	assertEquals("Gradebook: " + f.getCanonicalPath(), g.getTitle());
	assertFalse(model.isDirty());

	// An edit through the model marks the roster dirty, and a save clears the flag again.
	run(() -> model.setValueAt(40.0, 0, col("Exam")));
	assertTrue(model.isDirty());
	click("saveItem");
	assertTrue(new File(f + "~1~").exists());
	assertFalse(model.isDirty());

	File copy = new File(tmp.getRoot(), "copy.gbk");
	clickLater("saveAsItem");
	// The name is chosen without an extension, and the saved file gets ".gbk".
	choose(new File(tmp.getRoot(), "copy"));
	assertTrue(copy.exists());
	assertTrue(g.getTitle().endsWith("copy.gbk"));
	// Saving over an existing file asks first
	clickLater("saveAsItem");
	choose(copy);
	answer(JOptionPane.NO_OPTION);
	assertFalse(new File(copy + "~1~").exists());

	run(() -> model.setValueAt(41.0, 0, col("Exam")));
	clickLater("closeItem");
	answer(JOptionPane.NO_OPTION);
	assertTrue(g.isShowing());
	// Saving first lets the close go through without a question.
	click("saveItem");
	// Closing the only window quits
	JMenuItem close = item("closeItem");
	// exitStatus turns System.exit into a recorded status, so the test JVM keeps running; 0 means
	// a normal quit.
	assertEquals(0, exitStatus(() -> close.doClick(0)));
	assertFalse(g.isShowing());
    }

    @Test
    public void openingKeepsUnsavedWorkAndEachFileInOneWindow() throws Exception {
	// A changed bound makes the empty roster unsaved work.
	run(() -> model.setLowerBoundForA(80.0));
	open();
	// The unsaved new roster stays; the file gets a window of its own
	assertEquals("Gradebook", g.getTitle());
	assertEquals(2, call(() -> all(null, Gradebook.class).size()).intValue());
	// Opening it again from the menu leaves it in that window
	later(() -> g.handleOpen());
	// The question shown first is answered yes; the file is already open in the other window, so
	// this window stays empty.
	answer(JOptionPane.YES_OPTION);
	choose(new File(tmp.getRoot(), "course.gbk"));
	assertEquals("Gradebook", g.getTitle());
	assertEquals(1, model.getRowCount());
    }

    @Test
    public void openAndSaveFailuresAreReported() throws Exception {
	// An empty file cannot be read as a roster.
	File bad = tmp.newFile("bad.gbk");
	later(() -> g.openFile(bad));
	assertEquals(string("unableToOpen"), answer(JOptionPane.OK_OPTION));
	assertEquals("Gradebook", g.getTitle());
	// The folder does not exist, so the save fails and shows a message.
	later(() -> model.saveFile(new File(tmp.getRoot(), "no/such.gbk").getPath()));
	assertEquals(string("unableToSave"), answer(JOptionPane.OK_OPTION));
    }

    @Test
    public void exitAsksAboutUnsavedChanges() throws Exception {
	open();
	run(() -> model.setValueAt(40.0, 0, col("Exam")));
	clickLater("exitItem");
	// The message speaks of unsaved work; answering No leaves the window open.
	assertTrue(((String) answer(JOptionPane.NO_OPTION)).contains("not saved"));
	assertTrue(g.isShowing());
    }

    @Test
    public void importMergesStudentsAndWantsEveryField() throws Exception {
	open();
	click("importItem");
	// Field 1 is the course number; only it starts empty, since filling it alone lets the import
	// go on.
	RosterImportParams p = await(RosterImportParams.class);
	JTextField course = all(p, JTextField.class).get(1);
	JButton ok = all(p, JButton.class).get(0);

	later(() -> ok.doClick(0));
	assertEquals(string("missingFields"), answer(JOptionPane.OK_OPTION));
	run(() -> course.setText("1010"));
	later(() -> ok.doClick(0));
	// The import reads the export file written by the importer test's helper.
	choose(WyoWebCsvImporterTest.rosterFile(tmp.getRoot()));

	// Ann is not on the new roster; Ben keeps his grades under his new name; Ed is added
	assertEquals(2 + 9, model.getRowCount());
	// Ben now carries his middle initial from the export.
	assertEquals("Cole, Ben R", model.getValueAt(0, col("Name")));
	// Ben's exam grade of 30 is kept across the rename.
	assertEquals(30.0, model.getValueAt(0, col("Exam")));
	assertEquals("Eve, Ed", model.getValueAt(1, col("Name")));
	assertTrue(model.isDirty());
    }

    @Test
    public void downloadFillsTheRosterThenMergesAgain() throws Exception {
	// Starts the registration server when nothing answers on port 443.
	HitWDownloaderTest.startRegistrationServer();
	click("downloadItem");
	RosterDownloadParams d = await(RosterDownloadParams.class);
	// The first attempt, with the course still empty, is refused.
	later(() -> button(d, "okToDownload").doClick(0));
	assertEquals(string("missingFields"), answer(JOptionPane.OK_OPTION));
	run(() -> all(d, JTextField.class).get(1).setText("1010"));
	run(() -> button(d, "okToDownload").doClick(0));
	// A refused log-in leaves the roster as it was
	logIn("instructor", "wrong", true);
	assertEquals(1, model.getRowCount());

	click("downloadItem");
	// Choosing the item again brings back the same parameters dialog instead of a new one.
	assertSame(d, await(RosterDownloadParams.class));
	run(() -> button(d, "okToDownload").doClick(0));
	logIn("instructor", "gradebook1", false);
	// Five downloaded students plus the nine rows below them.
	assertEquals(5 + 9, model.getRowCount());
	assertEquals("Abbott, Ruth M", model.getValueAt(0, col("Name")));
	// Fall 2003 is stored as year 2003 and semester 3.
	assertEquals(2003 + "/" + 3 + " COSC 1010-01", model.roster.getYear() + "/" + model.roster.getSemester()
		     + " " + model.roster.getDepartment() + " " + model.getCourse() + "-" + model.roster.getSection());

	// The second download goes straight to the log-in and keeps the grades
	run(() -> model.addGradeItem("New Group", 0));
	// A grade in a new item checks that the next merge keeps the grades of matched students.
	run(() -> model.setValueAt(7.0, 0, col("New Item")));
	click("downloadItem");
	logIn("instructor", "gradebook1", false);
	assertEquals(5 + 9, model.getRowCount());
	assertEquals(7.0, model.getValueAt(0, col("New Item")));
    }

    /**
     * Fills the password dialog and presses its OK button. When the log-in is refused, an error
     * message is expected and answered first. Either way the dialog must be gone once the event
     * queue has been drained.
     */
    private void logIn(String user, String password, boolean refused) throws Exception {
	RosterPasswordParams p = await(RosterPasswordParams.class);
	List<JTextField> f = all(p, JTextField.class);
	run(() -> { f.get(0).setText(user); f.get(1).setText(password); });
	later(() -> button(p, "okToDownload").doClick(0));
	if (refused)
	    assertEquals(string("unableToDownload"), answer(JOptionPane.OK_OPTION));
	// An empty round trip through the event thread, so the download has finished before the check.
	run(() -> {});
	assertFalse(p.isShowing());
    }

    @Test
    public void exportCsvWritesTheTable() throws Exception {
	open();
	clickLater("exportCSVItem");
	choose(new File(tmp.getRoot(), "grades"));
	List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "grades.txt").toPath());
	// The header line plus eleven rows: the two students and the nine rows below them.
	assertEquals(1 + 11, lines.size());
	assertTrue(lines.get(0).endsWith(",Letter,Final,Exam,HW1,HW2,HW3,Project"));
	// Ann's name holds a comma, so it is written in quotes.
	assertTrue(lines.get(1).startsWith("1,COSC 1010,\"Baker, Ann\",111-11-1111,1001,"));
	// A dot in the folder's name is not taken for the file's extension
	File dotted = tmp.newFolder("with.dot");
	clickLater("exportCSVItem");
	choose(new File(dotted, "grades"));
	assertTrue(new File(dotted, "grades.txt").exists());
    }

    @Test
    public void exportHtmlOnlyFromThePublicView() throws Exception {
	open();
	File html = new File(tmp.getRoot(), "grades.html");
	clickLater("exportHTMLItem");
	choose(new File(tmp.getRoot(), "grades"));
	// From the full view the export is refused with a warning, and no file is written.
	assertEquals(string("postingPrivateInformation"), answer(JOptionPane.OK_OPTION));
	assertFalse(html.exists());

	click("viewPublicGrades");
	clickLater("exportHTMLItem");
	choose(new File(tmp.getRoot(), "grades"));
	String text = new String(Files.readAllBytes(html.toPath()));
	assertTrue(text.contains("<h1>Grades for COSC 1010-1 as of "));
	assertTrue(text.contains("<th>ID</th>"));
	assertTrue(text.contains("<td>1001</td>"));
	// The public view shows IDs but never names.
	assertFalse(text.contains("Baker"));
	assertTrue(text.trim().endsWith("</html>"));
    }

    @Test
    public void newStudentIsAddedOnCommit() throws Exception {
	click("newStudentItem");
	StudentEditor e = await(StudentEditor.class);
	List<JTextField> f = all(e, JTextField.class);
	// Field 0 is the name and field 2 the SSN; the first button commits the student.
	run(() -> { f.get(0).setText("Adams, Zoe"); f.get(2).setText("555-55-5555"); });
	run(() -> all(e, JButton.class).get(0).doClick(0));

	assertFalse(e.isShowing());
	// The new student plus the nine rows below; the empty roster showed a single row.
	assertEquals(1 + 9, model.getRowCount());
	assertEquals("Adams, Zoe", model.getValueAt(0, col("Name")));
	assertTrue(model.isDirty());
    }

    @Test
    public void gradePolicyEditsFollowInTheTable() throws Exception {
	open();
	click("gradePolicyItem");
	GradePolicy p = await(GradePolicy.class);
	JTree tree = all(p, JTree.class).get(0);
	// name, max grade, weight, max occurs, counts as, max items
	List<JFormattedTextField> f = all(p, JFormattedTextField.class);
	// The top group holds Exam, Homework and Project.
	assertEquals(3, ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildCount());

	// HW is the item inside Homework; it occurs three times, as columns HW1 to HW3.
	select(tree, "HW");
	assertEquals(3, f.get(3).getValue());
	// The max-items field applies only to groups, so it is disabled while an item is selected.
	assertFalse(f.get(5).isEnabled());
	// More occurrences add columns; fewer would lose Ann's grades and are refused
	run(() -> f.get(3).setValue(4));
	assertTrue(col("HW4") >= 0);
	later(() -> f.get(3).setValue(1));
	assertEquals(string("gradesWouldBeLost"), answer(JOptionPane.OK_OPTION));
	// After the refusal the field is reloaded from the model, which still holds 4.
	assertEquals(4, f.get(3).getValue());
	assertEquals(4, model.getMaxOccurs("HW"));
	// Renaming moves the grades along; a name in use is refused
	run(() -> f.get(0).setValue("Quiz"));
	// Ann's HW1 grade of 10 now sits under Quiz1.
	assertEquals(10.0, model.getValueAt(0, col("Quiz1")));
	later(() -> f.get(0).setValue("Exam"));
	assertEquals(string("duplicateName"), answer(JOptionPane.OK_OPTION));
	assertEquals("Quiz", f.get(0).getValue());

	// Project counted once: (180 + 90 + 70) / 4; then every homework counts: 90 becomes 76.667
	select(tree, "Project");
	// Counts-as is set to 1 for Project.
	run(() -> f.get(4).setValue(1));
	assertEquals(85.0, (Double) model.getValueAt(0, col("Final")), 1e-9);
	select(tree, "Homework");
	run(() -> f.get(5).setValue(-1));
	// Averaging all three homework grades gives (100 + 50 + 80) / 3 = 76.667, so the final is (180
	// + 76.667 + 70) / 4 = 81.667.
	assertEquals(81.6667, (Double) model.getValueAt(0, col("Final")), 1e-4);

	// A group with grades in it is not deleted; a new item is, with its column
	later(() -> button(p, "delete").doClick(0));
	assertEquals(string("cannotDelete"), answer(JOptionPane.OK_OPTION));
	// Homework is a group, so the new item goes at its end and becomes the selection.
	run(() -> button(p, "addItem").doClick(0));
	assertEquals("New Item", f.get(0).getValue());
	assertTrue(col("New Item") >= 0);
	// The new item has no grades, so the delete goes through and its parent, Homework, is selected
	// again.
	run(() -> button(p, "delete").doClick(0));
	assertEquals(-1, col("New Item"));
	assertEquals("Homework", f.get(0).getValue());
	// With Homework selected the new group lands inside it, so Homework then holds HW and New
	// Group.
	run(() -> button(p, "addGroup").doClick(0));
	assertEquals("New Group", f.get(0).getValue());
	assertEquals("Homework", ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getParent().toString());
	assertEquals(2, ((GradeGroup) model.getGradeGroup().items[1]).items.length);
    }

    @Test
    public void gradeBoundsChangeTheLetters() throws Exception {
	open();
	// Ann's 82% is a B under the file's bounds.
	assertEquals("B", model.getValueAt(0, col("Letter")));
	click("gradeBoundsItem");
	JFormattedTextField a = all(await(GradeBounds.class), JFormattedTextField.class).get(0);
	// Lowering the A bound to 80 makes Ann's 82 an A.
	run(() -> a.setValue(80.0));
	assertEquals("A", model.getValueAt(0, col("Letter")));
	// the As row of the Final column
	assertEquals(1, model.getValueAt(2 + 4, col("Final")));
    }

    @Test
    public void typedGradesUpdateFinalLetterAndSummaries() throws Exception {
	open();
	int exam = col("Exam");
	// Ben's exam is set to the full 50, that is 100%.
	type(1, exam, "50");
	// Ben: (200 + 30 + 0) / 5
	assertEquals(46.0, (Double) model.getValueAt(1, col("Final")), 1e-9);
	assertEquals("F", model.getValueAt(1, col("Letter")));
	// Avg, Min, Max, As .. Fs of 45 and 50 out of 50, labelled left of the first grade column
	String[] labels = { "Avg", "Min", "Max", "As", "Bs", "Cs", "Ds", "Fs" };
	Object[] values = { 47.5, 45.0, 50.0, 2, 0, 0, 0, 0 };
	for (int i = 0; i < labels.length; i++) {
	    assertEquals(labels[i], model.getValueAt(3 + i, col("Letter")));
	    assertEquals(labels[i], values[i], model.getValueAt(3 + i, exam));
	}
	// A cleared cell removes the grade, which then counts as 0
	type(1, exam, "");
	assertNull(model.getValueAt(1, exam));
	// With the exam counting 0, Ben's final becomes (0 + 30 + 0) / 5 = 6.
	assertEquals(6.0, (Double) model.getValueAt(1, col("Final")), 1e-9);
    }

    @Test
    public void viewsAndSorts() throws Exception {
	open();
	String grades = ",Exam,HW1,HW2,HW3,Project";
	click("viewPostGrades");
	assertEquals("Course,Name,SSN,Letter,Final" + grades, heads());
	click("viewPublicGrades");
	assertEquals("ID,Letter,Final" + grades, heads());
	click("viewAll");
	assertEquals("#,Course,Name,SSN,ID,E-mail,Letter,Final" + grades, heads());
	// Add Grade shows the chosen grade column only
	clickLater("viewAddGrade");
	assertEquals(string("noSelectedColumn"), answer(JOptionPane.OK_OPTION));
	run(() -> table.setColumnSelectionInterval(col("HW1"), col("HW1")));
	click("viewAddGrade");
	// Add Grade keeps #, Name, Letter, Final and the chosen grade column.
	assertEquals("#,Name,Letter,Final,HW1", heads());
	// A column dragged to the front is still the one chosen
	click("viewAll");
	// col gives the model index; after the move, view column 0 is HW2, and that column is the one
	// selected.
	run(() -> { table.moveColumn(col("HW2"), 0); table.setColumnSelectionInterval(0, 0); });
	click("viewAddGrade");
	assertEquals("#,Name,Letter,Final,HW2", heads());
	click("viewAll");

	// Ann: id 1001, 82%; Ben: id 1002, 30%
	String[][] sorts = { { "sortDescName", "Cole" }, { "sortAscName", "Baker" },
			     { "sortDescCourseName", "Cole" }, { "sortAscCourseName", "Baker" },
			     { "sortDescId", "Cole" }, { "sortAscId", "Baker" },
			     { "sortAscFinalGrade", "Cole" }, { "sortDescFinalGrade", "Baker" } };
	for (int i = 0; i < sorts.length; i++) {
	    click(sorts[i][0]);
	    // The sort's key is the assertion message, so a failure names the sort that went wrong.
	    assertTrue(sorts[i][0], ((String) model.getValueAt(0, col("Name"))).startsWith(sorts[i][1]));
	}
	clickLater("sortAscCurrentColumn");
	assertEquals(string("noSelectedColumn"), answer(JOptionPane.OK_OPTION));
	run(() -> table.setColumnSelectionInterval(col("Final"), col("Final")));
	click("sortAscCurrentColumn");
	assertEquals("Cole, Ben", model.getValueAt(0, col("Name")));
	// Final is moved to the front before it is chosen, so the sort must follow the column, not its
	// position.
	run(() -> { table.moveColumn(col("Final"), 0); table.setColumnSelectionInterval(0, 0); });
	click("sortDescCurrentColumn");
	assertEquals("Baker, Ann", model.getValueAt(0, col("Name")));
    }

    // ------------------------------------------------------------

    private File fixture() throws Exception {
	// Each test works on its own copy of the sample file in the temporary folder.
	File f = new File(tmp.getRoot(), "course.gbk");
	Files.copy(getClass().getResourceAsStream("/course.gbk"), f.toPath());
	return f;
    }

    /** Opens the course file (Ann, Ben, and Cy who has left) the way an opened document is. */
    private void open() throws Exception {
	File f = fixture();
	run(() -> g.openFile(f));
    }

    private String string(String key) {
	// Uses the window's own bundle, so texts match whatever the bundle holds.
	return g.resbundle.getString(key);
    }

    /**
     * Gives the model index of the named column, or -1 when it is absent; tests use -1 to show
     * that a column is gone.
     */
    private int col(String name) {
	for (int j = 0; j < model.getColumnCount(); j++)
	    if (name.equals(model.getColumnName(j)))
		return j;
	return -1;
    }

    private String heads() {
	StringBuilder b = new StringBuilder();
	for (int j = 0; j < model.getColumnCount(); j++)
	    b.append(j > 0 ? "," : "").append(model.getColumnName(j));
	return b.toString();
    }

    /** Types text into a table cell through the table's own editor. */
    private void type(int row, int col, String text) throws Exception {
	// editCellAt starts the table's own editor, and stopCellEditing commits the text through it
	// into the model.
	run(() -> {
	    table.editCellAt(row, col);
	    ((JTextField) table.getEditorComponent()).setText(text);
	    table.getCellEditor().stopCellEditing();
	});
    }

    private JMenuItem item(String key) {
	for (JMenuItem i : all(g.getJMenuBar(), JMenuItem.class))
	    if (string(key).equals(i.getText()))
		return i;
	throw new AssertionError("no menu item " + key);
    }

    /**
     * Waits on the event thread until the item's action has run; this is only for items that show
     * no modal dialog, which would block the test thread.
     */
    private void click(String key) throws Exception {
	JMenuItem i = item(key);
	run(() -> i.doClick(0));
    }

    /** Chooses an item that shows a modal dialog; the dialog is then answered by the test. */
    private void clickLater(String key) {
	JMenuItem i = item(key);
	later(() -> i.doClick(0));
    }

    private JButton button(Container c, String key) {
	for (JButton b : all(c, JButton.class))
	    if (string(key).equals(b.getText()))
		return b;
	throw new AssertionError("no button " + key);
    }

    /**
     * Selects each node whose text matches, so with single selection the last match stays
     * selected.
     */
    private static void select(JTree tree, String name) throws Exception {
	run(() -> {
	    Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
	    while (e.hasMoreElements()) {
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
		if (n.toString().equals(name))
		    tree.setSelectionPath(new TreePath(n.getPath()));
	    }
	});
    }

    /** Picks the file in the chooser that the running item shows. */
    private static void choose(File f) throws Exception {
	JFileChooser c = await(JFileChooser.class);
	// approveSelection closes the chooser as if a file had been picked.
	run(() -> { c.setSelectedFile(f); c.approveSelection(); });
	// An empty round trip through the event thread, so the item has gone on past the chooser
	// before the checks.
	run(() -> {});
    }

    /** Answers the message or question that the running item shows; returns its message. */
    private static Object answer(int option) throws Exception {
	JOptionPane p = await(JOptionPane.class);
	// Setting the pane's value closes its dialog with that option.
	run(() -> p.setValue(option));
	run(() -> {});
	return p.getMessage();
    }

    /** Waits for a showing window holding a component of the given class. */
    private static <T extends Component> T await(Class<T> type) throws Exception {
	// Polls up to 200 times, 25 ms apart, which comes to about five seconds, looking up windows on
	// the event thread each time.
	for (int i = 0; i < 200; i++) {
	    List<T> found = call(() -> all(null, type));
	    if (!found.isEmpty())
		return found.get(0);
	    Thread.sleep(25);
	}
	throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The components of a class in c, or in every showing window for null. */
    private static <T extends Component> List<T> all(Component c, Class<T> type) {
	List<T> found = new ArrayList<T>();
	if (c == null) {
	    for (Window w : Window.getWindows())
		if (w.isShowing())
		    found.addAll(all(w, type));
	    return found;
	}
	if (type.isInstance(c))
	    found.add(type.cast(c));
	// A JMenu keeps its items in its popup, so getMenuComponents is used for it instead of
	// getComponents.
	Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
	    : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
	for (Component child : children)
	    found.addAll(all(child, type));
	return found;
    }

    /** Runs r on the event thread and returns the status it exits with, or -1. */
    private static int exitStatus(Runnable r) throws Exception {
	int[] status = { -1 };
	SecurityManager old = System.getSecurityManager();
	// Permits everything except exit, which records its status and throws, so r ends early.
	System.setSecurityManager(new SecurityManager() {
		public void checkPermission(Permission p) {}
		public void checkExit(int s) { status[0] = s; throw new SecurityException(); }
	    });
	// The exception from the blocked exit reaches this thread as an InvocationTargetException and
	// is dropped; the old manager is restored in every case.
	try {
	    run(r);
	} catch (InvocationTargetException e) {
	} finally {
	    System.setSecurityManager(old);
	}
	return status[0];
    }

    private static void run(Runnable r) throws Exception {
	// Blocks until r has run on the event thread; an exception thrown by r comes back wrapped in
	// InvocationTargetException.
	SwingUtilities.invokeAndWait(r);
    }

    private static void later(Runnable r) {
	SwingUtilities.invokeLater(r);
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(Callable<T> c) throws Exception {
	// The result is handed out through an array, since a lambda cannot assign a local variable.
	Object[] out = new Object[1];
	run(() -> {
	    try {
		out[0] = c.call();
	    } catch (Exception e) {
		// A checked exception from c is rethrown unchecked, so it can leave the Runnable.
		throw new RuntimeException(e);
	    }
	});
	return (T) out[0];
    }
}
