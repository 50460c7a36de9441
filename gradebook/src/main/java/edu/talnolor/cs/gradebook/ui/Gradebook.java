/*
 * Builds the Swing window for one gradebook: a menu bar of actions over a JTable whose data comes
 * from a RosterTableModel, with open, save, import, export and roster-download flows that pass the
 * file work to that model. Windows join a shared static list when show runs, and that list lets an
 * open request find a window already holding a file and lets quit check every window for unsaved
 * changes. The last directory used for gradebook, text and HTML files is kept in user preferences
 * and seeds the matching file chooser. The constructor must create the actions before the menus
 * that wrap them, and the table model before the table.
 */
package edu.talnolor.cs.gradebook.ui;

import edu.talnolor.cs.gradebook.model.Student;

import static edu.talnolor.cs.gradebook.ui.RosterTableModel.COUNT;
import static edu.talnolor.cs.gradebook.ui.RosterTableModel.COURSE;
import static edu.talnolor.cs.gradebook.ui.RosterTableModel.NAME;
import static edu.talnolor.cs.gradebook.ui.RosterTableModel.SSN;
import static edu.talnolor.cs.gradebook.ui.RosterTableModel.ID;
import static edu.talnolor.cs.gradebook.ui.RosterTableModel.EMAIL;
import static edu.talnolor.cs.gradebook.ui.RosterTableModel.LETTER_GRADE;
import static edu.talnolor.cs.gradebook.ui.RosterTableModel.FINAL_GRADE;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * One instance per open gradebook window; it owns exactly one roster model and one table, and
 * creates its dialogs on first use.
 */
public class Gradebook extends JFrame {

    // Preferences
    private java.util.prefs.Preferences userprefs = java.util.prefs.Preferences.userRoot()
	.node("/edu/talnolor/cs/gradebook/ui/Gradebook");
    /**
     * Keys under the userprefs node; a chooser reads one to pick its starting directory and writes
     * the chosen file's parent back after a successful choice.
     */
    private static final String OPTION_DIR_GBK_FILES = "gbkdir";
    private static final String OPTION_DIR_HTML_FILES = "htmldir";
    private static final String OPTION_DIR_TXT_FILES = "txtdir";
    /**
     * Compared against the result of getExtension, which is lower-cased, so this value must stay
     * lower case to ever match.
     */
    private static final String EXTENSION = "gbk";
    private static final String GBK_DESCRIPTION = "Gradebook Files";

    /**
     * Grade modes for setViewActionClass: NO_GRADES gives no grade headings, ALL_GRADES takes
     * every heading from the roster, CURRENT_GRADE uses the table's current column; only equality
     * is tested, so the values just need to differ.
     */
    private static final int NO_GRADES = 1;
    private static final int ALL_GRADES = 2;
    private static final int CURRENT_GRADE = 3;

    // Global lists
    private static ArrayList gradebooks = new ArrayList();

    // Display
    protected ResourceBundle resbundle; 

    // Dialog Boxes
    protected AboutBox aboutBox;
    /**
     * The program's own dialog class of this name; the stored settings use
     * java.util.prefs.Preferences, written out in full on userprefs because the simple name refers
     * to this type here.
     */
    protected Preferences prefs;

    // Actions
    protected Action newAction;
    /**
     * Filled by createActions and shared by the menu items built in addMenus; closeAction is also
     * run by the window listener when the close box is used.
     */
    protected Action openAction;
    protected Action closeAction;
    protected Action exitAction;
    protected Action saveAction;
    protected Action saveAsAction;
    protected Action exportCSVAction;
    protected Action exportHTMLAction;
    protected Action mergeAction;
    protected Action importAction;
    protected Action newStudentAction;
    protected Action undoAction;
    protected Action cutAction;
    protected Action copyAction;
    protected Action pasteAction;
    protected Action clearAction;
    protected Action selectAllAction;
    protected Action gradePolicyAction;
    protected Action gradeBoundsAction;

    protected JMenuBar mainMenuBar = new JMenuBar();
    protected JMenu fileMenu;
    protected JMenu studentMenu;
    protected JMenu editMenu;
    protected JMenu gradesMenu;
    protected JMenu viewMenu;
    protected JMenu sortMenu;

    /**
     * The helper object loaded by reflection on macOS; it stays null on other platforms and when
     * loading fails.
     */
    private Object macExtensions = null;

    /**
     * Both are set in the constructor before any menu item can fire; most actions use roster
     * without a null check and rely on that.
     */
    private RosterTableModel roster = null;
    private JTable table = null;
  
    /**
     * Dialogs created on first use and then reused, so each keeps its state between openings
     * within this window.
     */
    private GradeBounds boundsBox = null;
    private GradePolicy policyBox = null;
    private RosterDownloadParams downloadBox = null;
    private RosterPasswordParams passwordBox = null;
    private RosterImportParams importBox = null;

    public Gradebook()
    {
	super("");

	// The presence of the mrj.version system property is taken as the macOS test; closeActionClass
	// repeats the same check to decide whether to exit.
	boolean isMacos = System.getProperty("mrj.version") != null;

	if (isMacos)
	{
	    try {
		// Loading by name leaves this class with no compile-time reference to the helper; passing
		// null as the parameter array selects its no-argument constructor.
		Class macExtensionsClass = Class.forName("edu.talnolor.cs.gradebook.ui.GradebookMacExtensions");
		macExtensions = macExtensionsClass.getConstructor(null).newInstance(null);

		// The method lookup uses the runtime class of this window as the parameter type, so it
		// finds only an init declared with that exact type.
		macExtensionsClass.getDeclaredMethod("init", new Class[] {this.getClass()}).invoke(macExtensions, 
												   new Object[] {this});
	    } catch ( Exception ex ) {
		// Any failure here, including the class being absent, is reported on standard output and
		// the window is built without the extensions.
		System.out.println( "Unable to load MacOS Extensions" );
	    }
	}

	// Every menu label and dialog string below comes from this bundle, so it must be loaded before
	// createActions; a missing key makes getString throw MissingResourceException.
	resbundle = ResourceBundle.getBundle("gradebookstrings", Locale.getDefault());

	setTitle(resbundle.getString("frameConstructor"));

	// Order matters: addMenus wraps the action fields in menu items, and calling it first would
	// pass null actions.
	createActions();
	addMenus(isMacos);

	aboutBox = new AboutBox();
	prefs = new Preferences();

	Toolkit.getDefaultToolkit();

	Container cp = this.getContentPane();

	// The model is given the strings and this window, and setTable then links it back to the table
	// that displays it.
	roster = new RosterTableModel(resbundle, this);

	table = new JTable(roster);
	roster.setTable(table);

	cp.add(new JScrollPane(table));

	// The window's close box does what File > Close does.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	// The event argument is null; closeActionClass does not read it, so unsaved work gets the same
	// confirmation as File > Close.
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) { closeAction.actionPerformed(null); }
	    });

	// Pack sizes the frame to the table's preferred size before it becomes visible.
	this.pack();

	setVisible(true);
    }

    /**
     * Adds this window to the shared list before showing it, comparing by identity so repeated
     * calls, such as from openFile or allGradebooksSaved, never add a duplicate.
     */
    public void show()
    {
	boolean found = false;

	Iterator iter = gradebooks.iterator();
	while(iter.hasNext())
	{
	    Gradebook g = (Gradebook) iter.next();

	    if (g == this)
	    {
		found = true;
		break;
	    }
	}

	if (!found)
	    gradebooks.add(this);

	super.show();
    }

    /**
     * Only hides the frame; the window keeps its place in the shared list.
     */
    public void hide()
    {
	super.hide();
    }

    /**
     * Checks every registered window without stopping at the first dirty one, bringing each dirty
     * window forward so the user can see what is unsaved; an empty list returns true.
     */
    public static boolean allGradebooksSaved()
    {
	boolean allSaved = true;

	Iterator iter = gradebooks.iterator();
	while(iter.hasNext())
	{
	    Gradebook gradebook = (Gradebook) iter.next();
	    
	    if (gradebook.roster.isDirty() )
	    {
		gradebook.show();
		allSaved = false;
	    }
	}

	return (allSaved);
		
    }
    
    public void about()
    {
	aboutBox.setResizable(false);
	aboutBox.setVisible(true);
	aboutBox.show();
    }

    public void preferences()
    {
	prefs.setResizable(false);
	prefs.setVisible(true);
	prefs.show();
    }

    /**
     * One confirmation covers all dirty windows; showConfirmDialog also offers No and Cancel, and
     * any answer other than Yes, including closing the dialog, leaves the program running.
     */
    public void quit()
    {
	if (!allGradebooksSaved())
	{
	    int answer = JOptionPane.showConfirmDialog(this, "Are you sure?\nOne or more gradebooks are not saved.\nProceeding will delete all changes.");
	
	    if (answer != JOptionPane.YES_OPTION)
		return;
	}

	System.exit(0);
    }

    /**
     * Builds each action with a label from the bundle; the shortcut mask is the platform's menu
     * modifier, so N, O, W, Q, S, Z, X, C, V and A combine with Command on macOS and Control
     * elsewhere.
     */
    public void createActions()
    {
	int shortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	newAction = new newActionClass(resbundle.getString("newItem"), 
				       KeyStroke.getKeyStroke(KeyEvent.VK_N, shortcutKeyMask));
	openAction = new openActionClass(resbundle.getString("openItem"), 
					 KeyStroke.getKeyStroke(KeyEvent.VK_O, shortcutKeyMask));
	closeAction = new closeActionClass(resbundle.getString("closeItem"), 
					    KeyStroke.getKeyStroke(KeyEvent.VK_W, shortcutKeyMask));
	exitAction = new exitActionClass(resbundle.getString("exitItem"), 
				  KeyStroke.getKeyStroke(KeyEvent.VK_Q, shortcutKeyMask));
	saveAction = new saveActionClass(resbundle.getString("saveItem"), 
					 KeyStroke.getKeyStroke(KeyEvent.VK_S, shortcutKeyMask));
	saveAsAction = new saveAsActionClass(resbundle.getString("saveAsItem"));

	exportCSVAction = new exportCSVActionClass(resbundle.getString("exportCSVItem"));
	exportHTMLAction = new exportHTMLActionClass(resbundle.getString("exportHTMLItem"));

	newStudentAction = new newStudentActionClass(resbundle.getString("newStudentItem"));
	importAction = new importActionClass(resbundle.getString("importItem"));
	// The merge action is labelled from the downloadItem key; it leads to the roster download
	// dialogs.
	mergeAction = new mergeActionClass(resbundle.getString("downloadItem"));

	undoAction = new undoActionClass(resbundle.getString("undoItem"), 
					 KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutKeyMask));
	cutAction = new cutActionClass(resbundle.getString("cutItem"), 
				       KeyStroke.getKeyStroke(KeyEvent.VK_X, shortcutKeyMask));
	copyAction = new copyActionClass(resbundle.getString("copyItem"), 
					 KeyStroke.getKeyStroke(KeyEvent.VK_C, shortcutKeyMask));
	pasteAction = new pasteActionClass(resbundle.getString("pasteItem"), 
					   KeyStroke.getKeyStroke(KeyEvent.VK_V, shortcutKeyMask));
	clearAction = new clearActionClass(resbundle.getString("clearItem"));
	selectAllAction = new selectAllActionClass(resbundle.getString("selectAllItem"), 
						   KeyStroke.getKeyStroke(KeyEvent.VK_A, shortcutKeyMask));

	gradePolicyAction = new gradePolicyActionClass(resbundle.getString("gradePolicyItem"));
	gradeBoundsAction = new gradeBoundsActionClass(resbundle.getString("gradeBoundsItem"));
    }

    /**
     * Fills the menu bar from the action fields, so createActions must have run; Exit is added to
     * File only when isMacos is false.
     */
    public void addMenus(boolean isMacos)
    {
	fileMenu = new JMenu(resbundle.getString("fileMenu"));
	fileMenu.add(new JMenuItem(newAction));
	fileMenu.add(new JMenuItem(openAction));
	fileMenu.add(new JMenuItem(closeAction));
	fileMenu.add(new JMenuItem(saveAction));
	fileMenu.add(new JMenuItem(saveAsAction));

	fileMenu.addSeparator();

	fileMenu.add(new JMenuItem(exportCSVAction));
	fileMenu.add(new JMenuItem(exportHTMLAction));

	fileMenu.addSeparator();

	fileMenu.add(new JMenuItem(importAction));
	fileMenu.add(new JMenuItem(mergeAction));

	if (!isMacos)
	{
	    fileMenu.addSeparator();
	    fileMenu.add(new JMenuItem(exitAction));
	}

	mainMenuBar.add(fileMenu);

	editMenu = new JMenu(resbundle.getString("editMenu"));
	editMenu.add(new JMenuItem(undoAction));

	editMenu.addSeparator();

	editMenu.add(new JMenuItem(cutAction));
	editMenu.add(new JMenuItem(copyAction));
	editMenu.add(new JMenuItem(pasteAction));
	editMenu.add(new JMenuItem(clearAction));

	editMenu.addSeparator();

	editMenu.add(new JMenuItem(selectAllAction));

	studentMenu = new JMenu(resbundle.getString("studentsMenu"));
	studentMenu.add(new JMenuItem(newStudentAction));
	
	mainMenuBar.add(studentMenu);

	gradesMenu = new JMenu(resbundle.getString("gradesMenu"));
	gradesMenu.add(new JMenuItem(gradePolicyAction));
	gradesMenu.add(new JMenuItem(gradeBoundsAction));

	mainMenuBar.add(gradesMenu);

	// The fields below are the column field ids of RosterTableModel
	viewMenu = new JMenu(resbundle.getString("viewMenu"));
	// Each view entry names the column field ids to show, the grade mode, and the fields to sort
	// by ascending once the view is set.
	viewMenu.add(
            new JMenuItem( 
                new setViewActionClass(   
                    resbundle.getString("viewAll"), 
                    new int[] { COUNT, COURSE, NAME, SSN, ID, EMAIL, LETTER_GRADE, FINAL_GRADE },
                    ALL_GRADES,
                    new int[] { NAME } ) ) );
        viewMenu.add(
            new JMenuItem( 
                new setViewActionClass(   
                    resbundle.getString("viewAddGrade"), 
                    new int[] { COUNT, NAME, LETTER_GRADE, FINAL_GRADE },
                    CURRENT_GRADE,
                    new int[] { NAME } ) ) );
        viewMenu.add(
            new JMenuItem( 
                new setViewActionClass(
                    resbundle.getString("viewPostGrades"), 
                    new int[] { COURSE, NAME, SSN, LETTER_GRADE, FINAL_GRADE },
                    ALL_GRADES,
                    new int[] { COURSE, NAME } ) ) );

        viewMenu.add(
            new JMenuItem( 
                new setViewActionClass(   
                    resbundle.getString("viewPublicGrades"), 
                    new int[] { ID, LETTER_GRADE, FINAL_GRADE },
                    ALL_GRADES,
                    new int[] { ID } ) ) );
	mainMenuBar.add(viewMenu);

	sortMenu = new JMenu(resbundle.getString("sortMenu"));

	sortMenu.add(new JMenuItem(new setSortActionClass(resbundle.getString("sortAscName"), 
							  new int[] { NAME },
							  true)));

	sortMenu.add(new JMenuItem(new setSortActionClass(resbundle.getString("sortAscCourseName"), 
							  new int[] { COURSE, NAME },
							  true)));

	sortMenu.add(new JMenuItem(new setSortActionClass(resbundle.getString("sortAscId"), 
							  new int[] { ID },
							  true)));

	sortMenu.add(new JMenuItem(new setSortActionClass(resbundle.getString("sortAscFinalGrade"), 
							new int[] { FINAL_GRADE },
							true)));

	// The field id -1 stands for whatever table column is being edited or selected when the item
	// is chosen; setSortActionClass resolves it at that time.
	sortMenu.add(new JMenuItem(new setSortActionClass(resbundle.getString("sortAscCurrentColumn"), 
							  new int[] { -1 },
							  true)));
	
	sortMenu.addSeparator();

	sortMenu.add(new JMenuItem(new setSortActionClass(resbundle.getString("sortDescName"), 
							  new int[] { NAME },
							  false)));

	sortMenu.add(new JMenuItem(new setSortActionClass(resbundle.getString("sortDescCourseName"), 
							new int[] { COURSE, NAME },
							false)));

	sortMenu.add(new JMenuItem(new setSortActionClass(resbundle.getString("sortDescId"), 
							  new int[] { ID },
							  false)));

	sortMenu.add(new JMenuItem(new setSortActionClass(resbundle.getString("sortDescFinalGrade"), 
							new int[] { FINAL_GRADE },
							false)));

	sortMenu.add(new JMenuItem(new setSortActionClass(resbundle.getString("sortDescCurrentColumn"), 
							  new int[] { -1 },
							  false)));
	
	mainMenuBar.add(sortMenu);

	setJMenuBar(mainMenuBar);
    }

    /**
     * Returns the first registered window whose roster file name equals the given path, or null;
     * callers pass canonical paths, so matching is plain string equality, and a roster with no
     * file name never matches because equals(null) is false.
     */
    public Gradebook getGradebookWithFile(String file)
    {
	Iterator iter = gradebooks.iterator();
	while(iter.hasNext())
	{
	    Gradebook gradebook = (Gradebook) iter.next();

	    if (file.equals(gradebook.roster.getFilename()))
		return gradebook;
	}

	return null;
    }

    // ------------------------------------------------------------
    // Open
    // ------------------------------------------------------------

    /**
     * Open an on-disk file.
     * 
     */
    public void openFile(File file)
    {
	String filename;

	try {
	    // The canonical path lets the same file reached by different paths match the name stored
	    // in a roster.
	    filename = file.getCanonicalPath();
	}
	catch (IOException ex)
	{
	    System.err.println("Unable to open file: " + ex);
	    return;
	}

	// A file already loaded in some window is not read again; that window is only brought forward.
	Gradebook g = getGradebookWithFile(filename);

	if (g == null)
	{
	    // An untouched window with no file yet is reused; otherwise the file gets a new window, so
	    // unsaved changes are not replaced.
	    if (roster.getFilename() == null && !roster.isDirty())
	    {
		g = this;
	    }
	    else
	    {
		g = new Gradebook();
	    }

	    // A new Gradebook has shown itself in its constructor, so it is already registered when
	    // the file is loaded into it.
	    g.roster.openFile(filename);
	}

	g.show();
    }

    /**
     * Opens the grade policy dialog for this window's roster, creating it on first use.
     */
    public class gradePolicyActionClass extends AbstractAction 
    {
	public gradePolicyActionClass(String text) { super(text); }

	public void actionPerformed(ActionEvent e) 
	{ 
	    if (policyBox == null)
		policyBox = new GradePolicy(Gradebook.this, roster, resbundle);

	    policyBox.show();
	}
    }

    /**
     * Opens the grade bounds dialog for this window's roster, creating it on first use.
     */
    public class gradeBoundsActionClass extends AbstractAction 
    {
	public gradeBoundsActionClass(String text) { super(text); }

	public void actionPerformed(ActionEvent e) 
	{ 
	    if (boundsBox == null)
		boundsBox = new GradeBounds(Gradebook.this, roster, resbundle);

	    boundsBox.show();
	}
    }

    public class newActionClass extends AbstractAction 
    {
	public newActionClass(String text, KeyStroke shortcut) 
	{ 
	    super(text); 
	    putValue(ACCELERATOR_KEY, shortcut);
	}

	/**
	 * The new window's constructor builds and shows it, so nothing else is needed here.
	 */
	public void actionPerformed(ActionEvent e) 
	{ 
	    Gradebook g = new Gradebook();
	}
    }

    public class openActionClass extends AbstractAction 
    {
	public openActionClass(String text, KeyStroke shortcut)
	{ 
	    super(text); 
	    putValue(ACCELERATOR_KEY, shortcut);
	}

	public void actionPerformed(ActionEvent e) 
	{ 
	    handleOpen();
	}
    }

    /**
     * Unlike openFile, this loads the chosen file into the current window, replacing its roster
     * after the user agrees to drop unsaved changes; the confirmation comes before the file is
     * chosen.
     */
    public void handleOpen()
    {
	if (roster != null && roster.isDirty())
	{
	    int answer = JOptionPane.showConfirmDialog(this, "Are you sure?\nCurrent gradebook is not saved.\nProceeding will delete all changes.");
	
	    if (answer != JOptionPane.YES_OPTION)
		return;
	}

	// With no stored directory the null argument makes JFileChooser start in its default
	// directory.
	String defdir = userprefs.get(OPTION_DIR_GBK_FILES, null);
	JFileChooser chooser = new JFileChooser(defdir);

	chooser.setFileFilter(new GradebookFileFilter(GBK_DESCRIPTION, EXTENSION));
	// The wrapped view hides files whose names end in a tilde, as GradebookFileSystemView does
	// below.
	chooser.setFileSystemView(new GradebookFileSystemView(chooser.getFileSystemView()));

	int rVal = chooser.showOpenDialog(this);

	if (rVal == JFileChooser.APPROVE_OPTION) 
	{
	    try {
		String filename = chooser.getSelectedFile().getCanonicalPath();
		Gradebook g = getGradebookWithFile(filename);

		// A file already open in another window is brought forward there, not loaded twice.
		if (g != null && g != this)
		    g.show();
		else
		    roster.openFile(filename);

		// The directory is remembered even when the file was only brought forward in another
		// window.
		File dir = chooser.getSelectedFile().getParentFile();

		if (dir != null)
		    userprefs.put(OPTION_DIR_GBK_FILES, dir.getCanonicalPath());

		try {
		    // A failed flush is ignored; the value still sits in the preferences node for this
		    // run.
		    userprefs.flush();
		} catch (BackingStoreException ex) {}
	    }
	    catch (IOException ex)
	    {
		System.err.println("Unable to open file: " + ex);
	    }
	}
    }

    public class closeActionClass extends AbstractAction 
    {
	public closeActionClass(String text, KeyStroke shortcut)
	{ 
	    super(text); 
	    putValue(ACCELERATOR_KEY, shortcut);
	}

	public void actionPerformed(ActionEvent e) 
	{ 
	    // Discarding needs a Yes; any other answer keeps the window open with its changes.
	    if (roster != null && roster.isDirty())
	    {
		int answer = JOptionPane.showConfirmDialog(Gradebook.this, "Are you sure?\nCurrent gradebook is not saved.\nProceeding will delete all changes.");
	
		if (answer != JOptionPane.YES_OPTION)
		    return;
	    }
	    
	    hide();

	    // Off macOS the program is quit from a window's File menu, so it ends with its last window.
	    boolean showing = false;
	    // The loop also sees this window, which no longer shows after hide, so only other visible
	    // windows keep the program running.
	    for (Object g : gradebooks)
		showing |= ((Gradebook) g).isShowing();
	    if (!showing && System.getProperty("mrj.version") == null)
		System.exit(0);
	}
    }

    public class exitActionClass extends AbstractAction 
    {
	public exitActionClass(String text, KeyStroke shortcut)
	{ 
	    super(text); 
	    putValue(ACCELERATOR_KEY, shortcut);
	}

	public void actionPerformed(ActionEvent e) 
	{ 
	    quit();
	}
    }

    public class saveActionClass extends AbstractAction 
    {
	public saveActionClass(String text, KeyStroke shortcut)
	{ 
	    super(text); 
	    putValue(ACCELERATOR_KEY, shortcut);
	}

	/**
	 * A roster that reports it is ready to save is written to its current file with no dialog;
	 * otherwise this falls back to a chooser, as in Save As.
	 */
	public void actionPerformed(ActionEvent e) 
	{ 
	    if (roster == null)
		return;

	    if (roster.isReadyToSave())
	    {
		roster.saveFile();
	    }
	    else
	    {
		String defdir = userprefs.get(OPTION_DIR_GBK_FILES, null);
		JFileChooser chooser = new JFileChooser(defdir);

		chooser.setFileFilter(new GradebookFileFilter(GBK_DESCRIPTION, EXTENSION));
		chooser.setFileSystemView(new GradebookFileSystemView(chooser.getFileSystemView()));

		int rVal = chooser.showSaveDialog(Gradebook.this);

		if (rVal == JFileChooser.APPROVE_OPTION) 
		{
		    try {
			String filename = chooser.getSelectedFile().getCanonicalPath();
			// The extension is taken from the whole path and lower-cased; anything other than gbk
			// gets ".gbk" appended, so "marks" becomes "marks.gbk" and "marks.txt" becomes
			// "marks.txt.gbk".
			String extension = getExtension(filename);

			if (extension == null || !extension.equals(EXTENSION))
			    filename += "." + EXTENSION;

			// As with Save As, an existing file is overwritten only after the user agrees.
			if (new File(filename).exists())
			{
			    int answer = JOptionPane.showConfirmDialog(Gradebook.this, "File already exists.\nAre you sure you wish to overwrite it?");

			    if (answer != JOptionPane.YES_OPTION)
				return;
			}

			roster.saveFile(filename);

			// The parent directory of the selected file is the same one the adjusted name lives
			// in, so it is the one remembered.
			File dir = chooser.getSelectedFile().getParentFile();

			if (dir != null)
			    userprefs.put(OPTION_DIR_GBK_FILES, dir.getCanonicalPath());

			try {
			    Gradebook.this.userprefs.flush();
			} catch (BackingStoreException ex) {}
		    }
		    catch (IOException ex)
		    {
			System.err.println("Unable to save file: " + ex);
		    }
		}
	    }
	}
    }

    public class saveAsActionClass extends AbstractAction 
    {
	public saveAsActionClass(String text) 
	{ 
	    super(text); 
	}

	/**
	 * Always asks for a name, appends ".gbk" as Save does, and confirms before replacing an
	 * existing file.
	 */
	public void actionPerformed(ActionEvent e) 
	{ 
	    String defdir = userprefs.get(OPTION_DIR_GBK_FILES, null);
	    JFileChooser chooser = new JFileChooser(defdir);

	    chooser.setFileFilter(new GradebookFileFilter(GBK_DESCRIPTION, EXTENSION));
	    chooser.setFileSystemView(new GradebookFileSystemView(chooser.getFileSystemView()));

	    int rVal = chooser.showSaveDialog(Gradebook.this);

	    if (rVal == JFileChooser.APPROVE_OPTION) 
	    {
		try {
		    File file = chooser.getSelectedFile();
		    String filename = chooser.getSelectedFile().getCanonicalPath();
		    String extension = getExtension(filename);

		    if (extension == null || !extension.equals(EXTENSION))
		    {
			filename += "." + EXTENSION;
			// Rebuilding the File makes the existence check below test the name that will actually
			// be written.
			file = new File(filename);
		    }

		    if (file.exists())
		    {
			int answer = JOptionPane.showConfirmDialog(Gradebook.this, "File already exists.\nAre you sure you wish to overwrite it?");
			
			if (answer != JOptionPane.YES_OPTION)
			    return;
		    }

		    roster.saveFile(file.getCanonicalPath());

		    File dir = chooser.getSelectedFile().getParentFile();

		    if (dir != null)
			userprefs.put(OPTION_DIR_GBK_FILES, dir.getCanonicalPath());

		    try {
			userprefs.flush();
		    } catch (BackingStoreException ex) {}
		}
		catch (IOException ex)
		{
		    System.err.println("Unable to save file: " + ex);
		}
	    }
	}
    }

    public class mergeActionClass extends AbstractAction 
    {
	public mergeActionClass(String text) { super(text); }

	/**
	 * If the roster does not yet know how to download, the download settings dialog is shown first
	 * and is handed the password dialog, so the password dialog must exist before it; otherwise
	 * the password dialog is shown directly.
	 */
	public void actionPerformed(ActionEvent e) 
	{
	    if (!roster.knowsHowToDownload())
	    {
		if (passwordBox == null)
		    passwordBox = new RosterPasswordParams(Gradebook.this, roster, resbundle);

		if (downloadBox == null)
		    downloadBox = new RosterDownloadParams(Gradebook.this, passwordBox, roster, resbundle);

		downloadBox.show();
	    }
	    else
	    {
		if (passwordBox == null)
		    passwordBox = new RosterPasswordParams(Gradebook.this, roster, resbundle);

		passwordBox.show();
	    }
	}
    }

    public class importActionClass extends AbstractAction 
    {
	public importActionClass(String text) { super(text); }

	/**
	 * Opens the import settings dialog for this roster, creating it on first use.
	 */
	public void actionPerformed(ActionEvent e) 
	{ 
	    if (importBox == null)
		importBox = new RosterImportParams(Gradebook.this, roster, resbundle);

	    importBox.show();
	}
    }

    /**
     * Lets the user choose a comma-separated text file, loads it into this window's roster, and
     * remembers its directory under the text-file key shared with CSV export.
     */
    public void importFile()
    {
	String defdir = userprefs.get(OPTION_DIR_TXT_FILES, null);
	JFileChooser chooser = new JFileChooser(defdir);

	chooser.setFileFilter(new GradebookFileFilter("Comma-Separated Files", "txt"));
	chooser.setFileSystemView(new GradebookFileSystemView(chooser.getFileSystemView()));

	int rVal = chooser.showOpenDialog(this);

	if (rVal == JFileChooser.APPROVE_OPTION) 
	{
	    try {
		File file = chooser.getSelectedFile();
		String filename = chooser.getSelectedFile().getCanonicalPath();

		roster.importFile(file.getCanonicalPath());

		File dir = chooser.getSelectedFile().getParentFile();

		if (dir != null)
		    userprefs.put(OPTION_DIR_TXT_FILES, dir.getCanonicalPath());

		try {
		    userprefs.flush();
		} catch (BackingStoreException ex) {}
	    }
	    catch (IOException ex)
	    {
		System.err.println("Unable to import file: " + ex);
	    }
	}
    }

    public class exportCSVActionClass extends AbstractAction 
    {
	public exportCSVActionClass(String text) 
	{ 
	    super(text); 
	}

	/**
	 * Unlike the gradebook save, any existing extension is kept and ".txt" is added only when the
	 * name has none, so "grades.csv" stays as is and "grades" becomes "grades.txt".
	 */
	public void actionPerformed(ActionEvent e) 
	{ 
	    String defdir = userprefs.get(OPTION_DIR_TXT_FILES, null);
	    JFileChooser chooser = new JFileChooser(defdir);

	    chooser.setFileFilter(new GradebookFileFilter("Comma-Separated Files", "txt"));
	    chooser.setFileSystemView(new GradebookFileSystemView(chooser.getFileSystemView()));

	    int rVal = chooser.showSaveDialog(Gradebook.this);

	    if (rVal == JFileChooser.APPROVE_OPTION) 
	    {
		try {
		    File file = chooser.getSelectedFile();
		    String filename = chooser.getSelectedFile().getCanonicalPath();
		    // Here the extension comes from the bare file name, so a dot in a directory name does
		    // not count.
		    String extension = getExtension(file.getName());

		    if (extension == null)
		    {
			filename += ".txt";
			file = new File(filename);
		    }

		    if (file.exists())
		    {
			int answer = JOptionPane.showConfirmDialog(Gradebook.this, "File already exists.\nAre you sure you wish to overwrite it?");
			
			if (answer != JOptionPane.YES_OPTION)
			    return;
		    }

		    roster.saveFileAsCSV(file.getCanonicalPath());

		    File dir = chooser.getSelectedFile().getParentFile();

		    if (dir != null)
			userprefs.put(OPTION_DIR_TXT_FILES, dir.getCanonicalPath());

		    try {
			userprefs.flush();
		    } catch (BackingStoreException ex) {}
		}
		catch (IOException ex)
		{
		    System.err.println("Unable to save file: " + ex);
		}
	    }
	}
    }

    public class exportHTMLActionClass extends AbstractAction 
    {
	public exportHTMLActionClass(String text) 
	{ 
	    super(text); 
	}

	/**
	 * Follows the CSV export, adding ".html" only to a name with no extension and remembering its
	 * own HTML directory.
	 */
	public void actionPerformed(ActionEvent e) 
	{ 
	    String defdir = userprefs.get(OPTION_DIR_HTML_FILES, null);
	    JFileChooser chooser = new JFileChooser(defdir);

	    chooser.setFileFilter(new GradebookFileFilter("HTML Files", "html"));
	    chooser.setFileSystemView(new GradebookFileSystemView(chooser.getFileSystemView()));

	    int rVal = chooser.showSaveDialog(Gradebook.this);

	    if (rVal == JFileChooser.APPROVE_OPTION) 
	    {
		try {
		    File file = chooser.getSelectedFile();
		    String filename = chooser.getSelectedFile().getCanonicalPath();
		    String extension = getExtension(file.getName());

		    if (extension == null)
		    {
			filename += ".html";
			file = new File(filename);
		    }

		    if (file.exists())
		    {
			int answer = JOptionPane.showConfirmDialog(Gradebook.this, "File already exists.\nAre you sure you wish to overwrite it?");
			
			if (answer != JOptionPane.YES_OPTION)
			    return;
		    }

		    // The roster reports success as a boolean; on false the directory is not remembered
		    // and an error dialog shows the postingPrivateInformation message instead.
		    if (roster.saveFileAsHTML(file.getCanonicalPath()))
		    {
			File dir = chooser.getSelectedFile().getParentFile();
			
			if (dir != null)
			    userprefs.put(OPTION_DIR_HTML_FILES, dir.getCanonicalPath());
			
			try {
			    userprefs.flush();
			} catch (BackingStoreException ex) {}
		    }
		    else
		    {
			JOptionPane.showMessageDialog(Gradebook.this, resbundle.getString("postingPrivateInformation"),
						      resbundle.getString("error"), JOptionPane.ERROR_MESSAGE);
		    }
		}
		catch (IOException ex)
		{
		    System.err.println("Unable to save file: " + ex);
		}
	    }
	}
    }

    /**
     * Returns the lower-cased text after the last dot, or null when there is no dot, the dot is
     * first or the dot is last: "Roster.GBK" gives "gbk", ".profile" gives null because i is 0,
     * and "notes." gives null.
     */
    public String getExtension(String filename)
    {
	String extension = null;
	
	int i = filename.lastIndexOf('.');

	if (i > 0 &&  i < filename.length() - 1) {
	    extension = filename.substring(i+1).toLowerCase();
	}
	return extension;
    }

    public class undoActionClass extends AbstractAction 
    {
	public undoActionClass(String text, KeyStroke shortcut)
	{ 
	    super(text); 
	    putValue(ACCELERATOR_KEY, shortcut);
	}

	public void actionPerformed(ActionEvent e) 
	{ 
	    System.out.println("Undo...");
	}
    }

    public class cutActionClass extends AbstractAction 
    {
	public cutActionClass(String text, KeyStroke shortcut)
	{ 
	    super(text); 
	    putValue(ACCELERATOR_KEY, shortcut);
	}

	public void actionPerformed(ActionEvent e) 
	{ 
	    System.out.println("Cut...");
	}
    }

    public class copyActionClass extends AbstractAction 
    {
	public copyActionClass(String text, KeyStroke shortcut)
	{ 
	    super(text); 
	    putValue(ACCELERATOR_KEY, shortcut);
	}

	public void actionPerformed(ActionEvent e) 
	{ 
	    System.out.println("Copy...");
	}
    }

    public class pasteActionClass extends AbstractAction 
    {
	public pasteActionClass(String text, KeyStroke shortcut)
	{ 
	    super(text); 
	    putValue(ACCELERATOR_KEY, shortcut);
	}

	public void actionPerformed(ActionEvent e) 
	{ 
	    System.out.println("Paste...");
	}
    }

    public class clearActionClass extends AbstractAction 
    {
	public clearActionClass(String text)
	{ 
	    super(text); 
	}

	public void actionPerformed(ActionEvent e) 
	{ 
	    System.out.println("Clear...");
	}
    }

    public class selectAllActionClass extends AbstractAction 
    {
	public selectAllActionClass(String text, KeyStroke shortcut)
	{ 
	    super(text); 
	    putValue(ACCELERATOR_KEY, shortcut);
	}

	public void actionPerformed(ActionEvent e) 
	{ 
	    System.out.println("Select All...");
	}
    }

    public class newStudentActionClass extends AbstractAction
    {
	public newStudentActionClass(String text) 
	{ 
	    super(text); 
	}

	/**
	 * The new student is marked active and given the roster's course before the editor opens; this
	 * action passes it to the editor with the roster and adds it to nothing itself.
	 */
	public void actionPerformed(ActionEvent e) 
	{
	    Student student = new Student();

	    student.isActive = true;
	    student.course = roster.getCourse();

	    StudentEditor editor = new StudentEditor(Gradebook.this, roster, student, resbundle);
	    editor.show();
	}
    }

    public class setViewActionClass extends AbstractAction
    {
        /**
         * Column field ids to show, the grade mode constant, and the field ids sorted ascending
         * after the view changes.
         */
        int[] fields;
        int grades;
        int[] sortBy;

        public setViewActionClass(String text, int[] fields, int grades, int[] sortBy) 
        { 
            super(text); 
            this.fields = fields;
            this.grades = grades;
            this.sortBy = sortBy;
        }

        public void actionPerformed(ActionEvent e) 
        {
        String[] headings;

        // The mode decides which grade headings accompany the fixed fields passed to the roster.
        if (grades == ALL_GRADES)
        {
            headings = roster.getAllGradeHeadings();
        }
        else if (grades == NO_GRADES)
        {
            headings = new String[0];
        }
        else
        {
            // A column being edited takes priority over the selected one; both calls give -1 when
            // there is none, and the view is then left unchanged after the error dialog.
            int col = table.getEditingColumn();
            if (col < 0)
            col = table.getSelectedColumn();

            if (col < 0)
            {
            JOptionPane.showMessageDialog(
                Gradebook.this, resbundle.getString("noSelectedColumn"),
                resbundle.getString("error"), 
                JOptionPane.ERROR_MESSAGE);
            return;
            }

            // The current-grade view shows a single grade column, the one whose heading matches
            // the chosen table column, wherever it has been dragged to.
            headings = new String[] { roster.getColumnName(table.convertColumnIndexToModel(col)) };
        }

	    // The fields are set before the sort, and a view always sorts ascending whatever sort was
	    // chosen before.
	    roster.setViewFields(fields, headings);

	    roster.setSortFields(sortBy, true);
	}
    }

    public class setSortActionClass extends AbstractAction
    {
	int[] sortBy;
	boolean ascending;

	public setSortActionClass(String text, int[] sortBy, boolean ascending) 
	{ 
	    super(text); 
	    this.sortBy = sortBy;
	    this.ascending = ascending;
	}

	public void actionPerformed(ActionEvent e) 
	{
	    // Working on a copy leaves the -1 placeholder in sortBy, so the menu item resolves the
	    // current column again on every use.
	    int[] sort_by = new int[sortBy.length];

	    for (int i = 0; i < sortBy.length; i++)
	    {
		sort_by[i] = sortBy[i];

		if (sort_by[i] == -1)
		{
		    int col = table.getEditingColumn();
		    if (col < 0)
			col = table.getSelectedColumn();

		    if (col < 0)
		    {
			JOptionPane.showMessageDialog(Gradebook.this, resbundle.getString("noSelectedColumn"),
						      resbundle.getString("error"), 
						      JOptionPane.ERROR_MESSAGE);
			// Returning here leaves the existing sort order untouched.
			return;
		    }

		    // The view column index is first mapped to the model column, since columns may have
		    // been dragged, and the roster then turns that into a field id; for example a selected
		    // view column 2 that is model column 4 sorts by the field id the roster gives for 4.
		    sort_by[i] = roster.getColumnIndex(table.convertColumnIndexToModel(col));
		}
	    }

	    roster.setSortFields(sort_by, ascending);
	}
    }

    /**
     * Chooser filter that passes directories, so the user can navigate, and files whose
     * lower-cased extension equals matchExtension, so "Class.GBK" passes for "gbk".
     */
    public class GradebookFileFilter extends FileFilter
    {
        String matchExtension = null;
        String description = null;

        public GradebookFileFilter(String description, String extension)
        {
            this.matchExtension = extension;
            this.description = description;
        }
       
        public boolean accept(File f)
        {
            if (f.isDirectory())
                return true;

            String extension = getExtension(f.getName());
            if (extension != null && extension.equals(matchExtension))
                return true;
            
            return false;
        }
       
        public String getDescription()
        {
            return description;
        }
    }

    /**
     * A FileSystemView that forwards to the wrapped view except for hidden files, where names
     * ending in a tilde are also hidden.
     */
    public class GradebookFileSystemView extends FileSystemView
    {

        FileSystemView _parent;

        public GradebookFileSystemView(FileSystemView parent)
        {
            _parent = parent;
        }

        public boolean isRoot(File f)
        {
            return _parent.isRoot(f);
        }

        public Boolean isTraversable(File f)
        {
            return _parent.isTraversable(f);
        }

        public String getSystemDisplayName(File f)
        {
            return _parent.getSystemDisplayName(f);
        }

        public String getSystemTypeDescription(File f)
        {
            return _parent.getSystemTypeDescription(f);
        }

        public Icon getSystemIcon(File f)
        {
            return _parent.getSystemIcon(f);
        }

        public boolean isParent(File folder, File file)
        {
            return _parent.isParent(folder, file);
        }
        public File getChild(File folder, String filename)
        {
            return _parent.getChild(folder, filename);
        }

        public boolean isFileSystem(File f)
        {
            return _parent.isFileSystem(f);
        }

        public File createNewFolder(File containingDir) throws IOException
        {
            return _parent.createNewFolder(containingDir);
        }

        public boolean isHiddenFile(File f)
        {
            // A file is hidden when the wrapped view says so or its name ends in a tilde, such as
            // "roster.gbk~".
            if (_parent.isHiddenFile(f)) return true;
            
            String name = f.getName();
            if (name.endsWith("~")) return true;

            return false;
        }

        public boolean isFileSystemRoot(File dir)
        {
            return _parent.isFileSystemRoot(dir);
        }

        public boolean isDrive(File dir)
        {
            return _parent.isDrive(dir);
        }

        public boolean isFloppyDrive(File dir)
        {
            return _parent.isFloppyDrive(dir);
        }

        public boolean isComputerNode(File dir)
        {
            return _parent.isComputerNode(dir);
        }

        public File[] getRoots()
        {
            return _parent.getRoots();
        }

        public File getHomeDirectory()
        {
            return _parent.getHomeDirectory();
        }

        public File getDefaultDirectory()
        {
            return _parent.getDefaultDirectory();
        }

        public File createFileObject(File dir, String filename)
        {
            return _parent.createFileObject(dir, filename);
        }

        public File createFileObject(String path)
        {
            return _parent.createFileObject(path);
        }

        /**
         * Drops every file this view calls hidden, even when useFileHiding is false, so
         * tilde-ending files never appear in the chooser.
         */
        public File[] getFiles(File dir, boolean useFileHiding)
        {
            File[] files = _parent.getFiles(dir, useFileHiding);
            ArrayList filteredFiles = new ArrayList();

            for (int i = 0; i < files.length; i++)
            {
                if (!isHiddenFile(files[i]))
                {
                    filteredFiles.add(files[i]);
                }
            }

            return (File[]) filteredFiles.toArray(new File[0]);
        }

        public File getParentDirectory(File dir)
        {
            return _parent.getParentDirectory(dir);
        }

        /**
         * This method is protected in FileSystemView and cannot be called on the wrapped view from
         * here, so the inherited version is used.
         */
        public File createFileSystemRoot(File f)
        {
            return super.createFileSystemRoot(f);
        }

    }

    public static void main (String[] args)
    {
        // The constructor shows the window; the Swing event thread keeps the program running after
        // main returns.
        Gradebook g = new Gradebook();
    }
}
