package edu.talnolor.cs.gradebook.ui;

import com.Ostermiller.util.CSVPrinter;

import edu.talnolor.cs.gradebook.download.Downloader;
import edu.talnolor.cs.gradebook.download.DownloaderFactory;
import edu.talnolor.cs.gradebook.importer.Importer;
import edu.talnolor.cs.gradebook.importer.ImporterFactory;
import edu.talnolor.cs.gradebook.model.GradeGroup;
import edu.talnolor.cs.gradebook.model.GradeObject;
import edu.talnolor.cs.gradebook.model.Roster;
import edu.talnolor.cs.gradebook.model.Student;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * This describes the table model for representing a GradeBook roster
 * in the GradeBook graphical user interface.
 * <p>
 * Columns 1 = COURSE (to check consistency)
 *         2 = NAME
 *         3 = SSN
 *         4 = ID
 *         5 = EMAIL
 *         6 = LETTER GRADE
 *         7 = FINAL GRADE (percentage)
 *         8 = COUNT (number of the student in the list)
 *         negative values = Regular Grades
 *
 * Students = rows 0..(number of students-1)
 * Filler = row (number of students)
 * Summary = the following 8 rows:
 *      Avg, Min, Max, As, Bs, Cs, Ds, Fs
 * At least one row will exist even if there are no students.
 */
public class RosterTableModel extends AbstractTableModel {

	private static Logger logger = Logger.getLogger("edu.talnolor.cs.gradebook.ui.RosterTableModel");

    /**
     * The resource bundle for international string messages
     */
	private ResourceBundle resbundle = null;

    /**
     * The JFrame that "owns" this table component.
     */
	private JFrame jframe = null;

    /**
     * The JTable that is being managed by this model
     */
	private JTable jtable = null;

    /**
     * The year for the currently-active roster
     */
	private int rosterYear;

    /**
     * The semester for the currently-active roster
     */
	private int rosterSemester;

    /**
     * The department for the currently-active course
     */
	private String rosterDept;

    /**
     * The course number for the currently-active course
     */
	private String rosterCourse;

    /**
     * The section for the currently-active roster
     */
	private String rosterSection;

    /**
     * The actual underlying roster model for the course
     */
	Roster roster = new Roster();

    /**
     * Defines the set/order of columns to be displayed (initially);
     * negative values correspond to unique index/index values into
     * the gradeNames.
     */
	int[] cols = new int[] {COUNT,COURSE,NAME,SSN,ID,EMAIL,LETTER_GRADE,FINAL_GRADE};

    /**
     * Defines the fields the rows of this table are sorted by
     */
	int[] sort = new int[0];

    /**
     * Defines the order of each row corresponding to the
     * actual row index in the underlying model.
     */
	int[] rows = new int[0];

    /**
     * The set of grade column names in the order they are
     * displayed.
     */
	String[] gradeNames = new String[0];

    /**
     * Whether the table contains unsaved changes
     */
	private boolean dirty = false;

	public static final int COURSE = 1;
	public static final int NAME = 2;
	public static final int SSN = 3;
	public static final int ID = 4;
	public static final int EMAIL = 5;
	public static final int LETTER_GRADE = 6;
	public static final int FINAL_GRADE = 7;
	public static final int COUNT = 8;
	
	/**
	 * Create a new, empty RosterTableModel and mark it as not dirty.
	 * No reinit() or setViewFields() is necessary.
	 *
     * @param bundle the resource bundle for international strings
     * @param frame the frame "owning" this component
	 */
	public RosterTableModel(ResourceBundle bundle, JFrame frame) {
		roster = new Roster();
		resbundle = bundle;
		jframe = frame;
        markAsClean();
	}

    /**
     * Open the specified gradebook filename and mark the roster
     * as unedited (clean).
     *
     * @param filename the file to read
     * @param bundle the resource bundle for international strings
     * @param frame the frame "owning" this component
     */
	public RosterTableModel(String filename, ResourceBundle bundle, JFrame frame) {
		roster = new Roster();
		resbundle = bundle;
		jframe = frame;
		openFile(filename);
	}

    /**
     * Get the filename that this roster is referencing (for
     * Save operations or display'ing).
     *
     * @return the filename corresponding to this roster
     */
	public String getFilename() {
		return roster.getFilename();
	}

    /**
     * Open a filename as the specified roster.  Rows are
     * automatically reordered and the frame title is updated.
     *
     * @param filename the file to open
     */
	public void openFile(String filename) {
		logger.info("Opening..."+filename);
		try {
			roster.readFromFile(filename);
		} catch (Exception e) {
			System.out.println("Unable to read file: " + e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(jframe, resbundle.getString("unableToOpen"),
					resbundle.getString("error"), JOptionPane.ERROR_MESSAGE);
		}
		reinit();
        markAsClean();

		// A file that could not be read is not named in the title, as it is not the one open.
		jframe.setTitle(resbundle.getString("frameConstructor")
				+ (roster.getFilename() != null ? ": "+filename : ""));
	}

    /**
     * Reinitialize the table model for display, e.g., when a file
     * is opened or the column headers change.
     */
	public void reinit() {
		logger.info("Reinitializing...");

        // Refresh rows list
		int num_students = roster.getNumStudents();
		ArrayList active_students = new ArrayList();
		for (int i=0;i<num_students;i++) {
			Student st = roster.getStudent(i);
			if (st.isActive)
				active_students.add(new Integer(i));
		}
		rows = new int[active_students.size()];
		for (int i=0;i<rows.length;i++)
			rows[i]= ((Integer) active_students.get(i)).intValue();

        // Refresh gradeNames list
		gradeNames = roster.getGradeItems();
		
		// Fix cols array
		int num_cols = 0;
		for (int i=0;i<cols.length;i++)
			if (cols[i]>0)
				num_cols++;
		// Special columns keep their order and come first; every grade item from the roster is
		// then appended as -1, -2, ..., so -(k+1) indexes gradeNames[k].
		int[] new_cols = new int[num_cols+gradeNames.length];
		for (int i=0;i<cols.length;i++)
			if (cols[i]>0)
				new_cols[i] = cols[i];
		for (int i=0;i<gradeNames.length;i++)
			new_cols[num_cols+i] = -(i+1);
		cols = new_cols;
		
		// Re-sorting by name replaces any earlier sort order on every reinitialization.
		setSortFields(new int[] {NAME}, true);
		fireTableStructureChanged();
		setDefaultWidths();
        // Reinitializing marks the model dirty, which is why the constructor and openFile call
        // markAsClean afterwards.
        markAsDirty();
	}

    /**
     * Save as a Comma Separated Values (CSV) file.
     *
     * @param filename the file to write as CSV
     * @throws IOException if the file cannot be opened properly
     * @see CSVPrinter
     */
	public void saveFileAsCSV(String filename) throws IOException {
		// save values to a string
		int nrows = getRowCount();
		int ncols = getColumnCount();
		// Row 0 holds the headers, so data row i is written to cells[i+1]; summary and filler rows
		// are exported as well.
		String[][] cells = new String[nrows+1][ncols];
		for (int j=0;j<ncols;j++)
			cells[0][j] = getColumnName(j);
		for (int i=0;i<nrows;i++) {
			for (int j=0;j<ncols;j++) {
				Object cell = getValueAt(i,j);
				if (cell == null)
					cells[i+1][j] = "";
				else
					cells[i+1][j] = cell.toString();
			}
		}
		
		// Making backup copy of file if needed
		File out_file = new File(filename);
		// An existing file is renamed to the first unused name of the form "name~N~" before
		// writing, so earlier exports are not overwritten.
		if (out_file.exists()) {
			int i=1;
			while (true) {
				File backup_file = new File(filename+"~"+i+"~");
				if (!backup_file.exists()) {
					out_file.renameTo(backup_file);
					break;
				}
				i++;
			}
		}
		
		// writing to file
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(out_file)));
		CSVPrinter csv = new CSVPrinter(out);
		csv.println(cells);
		out.close();
	}

    /**
     * Save as an HTML table file (one way).
     * <p>
     * Saving HTML table is only done if there are no columns
     * that could be considered private information (e.g., name,
     * SSN, EMail).  Also, the table must be sorted!
     * <p>
     * @param filename the file to write the HTML table to
     * @return whether the file was successfully created
     * @throws IOException if the file cannot be written
     */
	public boolean saveFileAsHTML(String filename) throws IOException {
		// save values to a string
		int nrows = getRowCount();
		int ncols = getColumnCount();

		// check column ids for private info
		boolean isOKToPostPublicly = true;
		// Any column that identifies a student, or an unknown special id, blocks publishing; grade
		// columns are skipped because their ids are negative.
		for (int j=0;j<ncols;j++) { 
			if (cols[j] <= 0)
				continue;
			switch (cols[j]) {
				case COURSE : break;
				case NAME : isOKToPostPublicly = false; break;
				case SSN : isOKToPostPublicly = false; break;
				case ID : break;
				case EMAIL : isOKToPostPublicly = false; break;
				case LETTER_GRADE : break;
				case FINAL_GRADE : break;
				case COUNT : break;
				default : isOKToPostPublicly = false; 
			}
		}
		
		// a sort order is required; the columns are checked again,
		// this time also rejecting the COUNT column
		if (sort==null || sort.length==0)
			isOKToPostPublicly = false;
		else 
			for (int j=0;j<ncols;j++) { 
				if (cols[j] <= 0)
					continue;
				switch (cols[j]) {
					case COURSE : break;
					case NAME : isOKToPostPublicly = false; break;
					case SSN : isOKToPostPublicly = false; break;
					case ID : break;
					case EMAIL : isOKToPostPublicly = false; break;
					case LETTER_GRADE : break;
					case FINAL_GRADE : break;
					// COUNT is rejected here because a running number next to name-sorted rows
					// could tie rows back to students.
					case COUNT : isOKToPostPublicly = false; break;
					default : isOKToPostPublicly = false; 
				}
			}
		
		if (!isOKToPostPublicly)
			return false;
		
		// Making backup copy of file if needed
		File out_file = new File(filename);
		if (out_file.exists()) {
			int i=1;
			while (true) {
				File backup_file = new File(filename+"~"+i+"~");
				if (!backup_file.exists()) {
					out_file.renameTo(backup_file);
					break;
				}
				i++;
			}
		}
		
		// writing to file
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(out_file)));
		
		// construct the title for this page
		//   1) look for department, course, and section; Grades for DEPT COURSE-SECTION
		//   2) append todays date
		String title;
		String dept = roster.getDepartment();
		String course = roster.getCourse();
		String section = roster.getSection();
		// Falls back to a plain title when any of department, course or section is missing or
		// blank.
		if (dept == null || course == null || section == null || dept.trim().equals("") || course.trim().equals("") || section.trim().equals(""))
			title = "Grades";
		else 
			title = "Grades for "+dept+" "+course+"-"+section;
		Date date = new Date();
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
		title += " as of "+df.format(date);
		out.println("<html>");
			out.println("  <head>");
				out.println("    <title>"+escapeHtml(title)+"</title>");
			out.println("  </head>");
			out.println("  <body>");
				out.println("    <h1>"+escapeHtml(title)+"</h1>");
			
				out.println("    <table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">");
					out.println("      <tr>");
			for (int j=0;j<ncols;j++) {
				String cell = getColumnName(j);
				// Header and body cells are escaped; only the literal &nbsp; placeholder for empty
				// cells is written unescaped.
				if (cell==null) cell = "&nbsp;"; 
				else cell = escapeHtml(cell);
					out.println("        <th>"+cell+"</th>");
			}
					out.println("      </tr>");
			for (int i=0;i<nrows;i++) {
					out.println("      <tr>");
				for (int j=0;j<ncols;j++) {
					Object cell = getValueAt(i,j);
					if (cell==null) cell = "&nbsp;";
					else cell = escapeHtml(cell.toString());
					out.println("        <td>"+cell+"</td>");
				}
					out.println("      </tr>");
			}
					out.println("    </table>");
			out.println("  </body>");
		out.println("</html>");
		out.close();
		return true;
	}

	/**
	 * Escape the characters that have a special meaning in HTML.
	 *
	 * @param text the text to escape
	 * @return the text safe to embed in an HTML page
	 */
	private static String escapeHtml(String text) {
		StringBuffer buf = new StringBuffer();
		for (int k=0;k<text.length();k++) {
			char c = text.charAt(k);
			switch (c) {
				case '&' : buf.append("&amp;"); break;
				case '<' : buf.append("&lt;"); break;
				case '>' : buf.append("&gt;"); break;
				case '"' : buf.append("&quot;"); break;
				default : buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
     * Save the roster back to its E-Grades file.
     */
	public void saveFile() {
		saveFile(roster.getFilename());
	}

    /**
     * Save the roster back to the E-Grades filename provided
     * and reset the roster to be "clean".
     *
     * @param filename the file path to save this roster to
     */
	public void saveFile(String filename) {
		// A roster that has never been given a filename is silently not saved.
		if (filename==null)
			return;

		try {
			roster.writeToFile(filename); 
			markAsClean();
			jframe.setTitle(resbundle.getString("frameConstructor")+": "+filename);
		} catch (IOException e) {
			System.err.println("Unable to save file: " + e);
			JOptionPane.showMessageDialog(jframe, resbundle.getString("unableToSave"),
					resbundle.getString("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Check if the file knows how to download a class roster
	 * (i.e., ready for reinitialization using form information).
     *
	 * @return whether the roster already knows how to download
	 */
	public boolean knowsHowToDownload() {
		String course = roster.getCourse();
		// An empty or null course means the roster was never set up, so download and import fall
		// back to the setDownloadParams values.
		return (course != null) && (!course.equals(""));
	}

    /**
     * Get the course for this roster.
     *
     * @return the course number
     */
	public String getCourse() {
		return roster.getCourse();
	}

    /**
     * Set the course for this roster.
     *
     * @param course the course to display on this roster
     */
	public void setCourses(String course) {
		roster.setCourse(course);
	}

	public void setDownloadParams(int year, int semester, String dept, String course, String section) {
		rosterYear = year;
		rosterSemester = semester;
		rosterDept = dept;
		rosterCourse = course;
		rosterSection = section;
	}

	public void download(String username, String password) {
		try {
			Downloader downloader = DownloaderFactory.getNewInstance();
			Student st[] = null;
			// A roster that already names its course downloads with its own stored parameters;
			// otherwise the values from setDownloadParams are used and written into the roster
			// after merging.
			if (knowsHowToDownload())
				st = downloader.downloadClassRoster(username, password,
													roster.getYear(), roster.getSemester(), roster.getDepartment(),
													roster.getCourse(), roster.getSection());
			else
				st = downloader.downloadClassRoster(username, password,
													rosterYear, rosterSemester, rosterDept,
													rosterCourse, rosterSection);
			roster.mergeClassRoster(st);
			if (!knowsHowToDownload()) {
				roster.setYear(rosterYear);
				roster.setSemester(rosterSemester);
				roster.setDepartment(rosterDept);
				roster.setCourse(rosterCourse);
				roster.setSection(rosterSection);
			}
			// reinit runs only after a successful merge, so a failed download leaves the table as
			// it was.
			reinit();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(jframe, resbundle.getString("unableToDownload"),
										  resbundle.getString("error"), JOptionPane.ERROR_MESSAGE);
			logger.error("Unable to download: "+ex);
		}
	}
	
	public void importFile(String filename) {
		try {
			Importer importer = ImporterFactory.getNewInstance();
			Student[] st = null;
			if (knowsHowToDownload())
				st = importer.importClassRoster(filename, roster.getDepartment(), roster.getCourse(), roster.getSection());
			else
				st = importer.importClassRoster(filename, rosterDept, rosterCourse, rosterSection);
			roster.mergeClassRoster(st);
			if (!knowsHowToDownload()) {
				roster.setYear(rosterYear);
				roster.setSemester(rosterSemester);
				roster.setDepartment(rosterDept);
				roster.setCourse(rosterCourse);
				roster.setSection(rosterSection);
			}
			reinit();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(jframe, resbundle.getString("unableToImport"),
					resbundle.getString("error"), JOptionPane.ERROR_MESSAGE);
			logger.error("Unable to import: "+ex);
		}
	}

	/**
	 * Whether the file knows its name (and hence, can be saved).
     *
	 * @return are we ready to save this file?
	 */
	public boolean isReadyToSave() {
		String file = roster.getFilename();
		return (file != null);
	}

	/**
	 * Whether the file has been modified since opening/last saving
	 *
	 * @return is the desktop dirty (true) or clean (false)
	 */
	public boolean isDirty() {
		return dirty;
	}

	private void markAsDirty() {
		dirty = true;
		// The windowModified root pane property shows the unsaved-changes marker on the frame;
		// this needs jframe to be non-null.
		jframe.getRootPane().putClientProperty("windowModified", Boolean.TRUE);
	}

	private void markAsClean() {
		dirty = false;
		jframe.getRootPane().putClientProperty("windowModified", Boolean.FALSE);
	}

	public double getLowerBoundForA() {
		return roster.getLowerBoundForA();
	}

	public double getLowerBoundForB() {
		return roster.getLowerBoundForB();
	}

	public double getLowerBoundForC() {
		return roster.getLowerBoundForC();
	}

	public double getLowerBoundForD() {
		return roster.getLowerBoundForD();
	}

	public GradeGroup getGradeGroup() {
		return roster.getGradeGroup();
	}

	public int getColumnCount() {
		return cols.length;
	}

	public void setLowerBoundForA(double bound) {
		roster.setLowerBoundForA(bound);
		fireUpdateComputedCells();
		markAsDirty();
	}

	public void setLowerBoundForB(double bound) {
		roster.setLowerBoundForB(bound);
		fireUpdateComputedCells();
		markAsDirty();
	}

	public void setLowerBoundForC(double bound) {
		roster.setLowerBoundForC(bound);
		fireUpdateComputedCells();
		markAsDirty();
	}

	public void setLowerBoundForD(double bound) {
		roster.setLowerBoundForD(bound);
		fireUpdateComputedCells();
		markAsDirty();
	}

	public double getMaxGrade(String name) {
		return roster.getMaxGrade(name);
	}

	public void setMaxGrade(String name, double amount) {
		roster.setMaxGrade(name, amount);
	}

	public double getWeight(String name) {
		return roster.getWeight(name);
	}

	public void setWeight(String name, double amount) {
		roster.setWeight(name, amount);
	}
	
	public int getMaxOccurs(String name) {
		return roster.getMaxOccurs(name);
	}

	public boolean setMaxOccurs(String name, int amount) {
		if (roster.setMaxOccurs(name, amount)) {
			reinit();
            return true;
        }
        return false;
	}

	public int getCountsAs(String name) {
		return roster.getCountsAs(name);
	}

	public void setCountsAs(String name, int amount) {
		roster.setCountsAs(name, amount);
	}

	public int getMaxItems(String name) {
		return roster.getMaxItems(name);
	}

	public void setMaxItems(String name, int amount) {
		roster.setMaxItems(name, amount);
	}

	public int getRowCount() {
		// With no active students only the filler row is shown; otherwise the students, one filler
		// row and eight summary rows (Avg, Min, Max, As, Bs, Cs, Ds, Fs), e.g. 30 students give 39
		// rows.
		if (rows.length == 0)
			return 1;
		else
			return rows.length+9;
	}

	public boolean delGradeObject(String name) {
		if (roster.delGradeObject(name)) {
			reinit();
            return true;
		}
        return false;
	}

	public void addGradeItem(String parent, int idx) {
		roster.addGradeItem(parent,idx);
		reinit();
	}

	public void addGradeGroup(String parent, int idx) {
		roster.addGradeGroup(parent,idx);
	}

	public boolean setGradeItemName(String oldName, String newName) {
		if (roster.setGradeItemName(oldName, newName)) {
			reinit();
			markAsDirty();
            return true;
		}
        return false;
	}

	public GradeObject getGradeObject(String name) {
		return roster.getGradeObject(name);
	}

	static Class classDouble;
	static Class classInteger;
	static Class classString;

	public Class getColumnClass(int col) {
		if (cols[col] < 0)
			return classDouble==null ? (classDouble = classForName("java.lang.Double")) : classDouble;
		else if (cols[col] == FINAL_GRADE)
			return classDouble==null ? (classDouble = classForName("java.lang.Double")) : classDouble;
		else if (cols[col] == ID)
			return classInteger==null ? (classInteger = classForName("java.lang.Integer")) : classInteger;
		else if (cols[col]==COUNT)
			return classInteger==null ? (classInteger = classForName("java.lang.Integer")) : classInteger;
		else
			return classString==null ? (classString = classForName("java.lang.String")) : classString;
	}

	public String[] getAllGradeHeadings() {
		return roster.getGradeItems();
	}

	public int getColumnIndex(int col) {
		return cols[col];
	}

	public String getColumnName(int col) {
		String col_name = null;
		if (cols[col] > 0) {
			switch (cols[col]) {
				case COURSE : col_name = resbundle.getString("course"); break;
				case NAME : col_name = resbundle.getString("name"); break;
				case SSN : col_name = resbundle.getString("ssn"); break;
				case ID : col_name = resbundle.getString("id"); break;
				case EMAIL : col_name = resbundle.getString("email"); break;
				case LETTER_GRADE : col_name = resbundle.getString("letterGrade"); break;
				case FINAL_GRADE : col_name = resbundle.getString("finalGrade"); break;
				case COUNT : col_name = resbundle.getString("count"); break;
				default : col_name = "XXXXX"+cols[col];
			}
		} else
			col_name = gradeNames[-(cols[col]+1)];
		return col_name;
	}

	public Object getValueAt(int row, int col) {
		if (row < rows.length) { // student row
			Student student = roster.getStudent(rows[row]);
			if (cols[col] <= 0) { // regular grade item column
				return student.grades.get(gradeNames[-(cols[col]+1)]);
			} else { // special grade item column
				switch (cols[col]) {
					case COURSE : return student.course;
					case NAME : return student.name;
					case SSN : return student.ssn;
					case ID : return new Integer(student.id);
					case EMAIL : return student.email;
					case LETTER_GRADE : {
						Double d = roster.getFinalPercentGrade(rows[row]);
						if (d == null)
							return null;
						else {
							double dg = d.doubleValue();
							if (dg>=roster.getLowerBoundForA())
								return "A";
							else if (dg>=roster.getLowerBoundForB())
								return "B";
							else if (dg>=roster.getLowerBoundForC())
								return "C";
							else if (dg>=roster.getLowerBoundForD())
								return "D";
							else
								return "F";
						}
					}
					case FINAL_GRADE : return roster.getFinalPercentGrade(rows[row]);
					case COUNT : return new Integer(row+1);
				}
			}
		} else if (row == rows.length) { // filler row
			return null;
		} else if (cols[col] <= 0 || cols[col] == FINAL_GRADE) {
			double sum = 0.0;
			double min = 0.0;
			double max = 0.0;
			int count = 0;
			int countA = 0;
			int countB = 0;
			int countC = 0;
			int countD = 0;
			int countF = 0;
			// FINAL_GRADE values are already percentages, so their maximum is fixed at 100.
			double maxGrade = (cols[col] == FINAL_GRADE) ? 100.0 : roster.getMaxGrade(gradeNames[-(cols[col]+1)]);
			for(int i=0;i<rows.length;i++) {
				Double g = (cols[col] == FINAL_GRADE) ? roster.getFinalPercentGrade(rows[i]) : roster.getGrade(rows[i],gradeNames[-(cols[col]+1)]);
				if (g != null) {
					double dg = g.doubleValue();
					sum += dg;
					// The first non-null grade seeds both min and max, so missing grades never
					// pull the minimum down to the initial 0.0.
					if (count == 0)
						min = max = dg;
					if (min > dg)
						min = dg;
					if (max < dg)
						max = dg;
					++count;

					// Min, max and average stay in raw points, but letter counts use a percentage
					// of the item's maximum, e.g. 45 of 50 gives 90 and is compared against the A
					// bound.
					dg = 100*(dg/maxGrade); // dg = percentage score
					if (dg >= roster.getLowerBoundForA())
						++countA;
					else if (dg >= roster.getLowerBoundForB())
						++countB;
					else if (dg >= roster.getLowerBoundForC())
						++countC;
					else if (dg >= roster.getLowerBoundForD())
						++countD;
					else
						++countF;
				}
			}
			// With no grades at all in this column every summary cell is blank rather than showing
			// zeros.
			if (count==0)
				return null;
			if (row==rows.length+1)
				return new Double(sum/count);
			else if (row==rows.length+2)
				return new Double(min);
			else if (row==rows.length+3)
				return new Double(max);
			else if (row==rows.length+4)
				return new Integer(countA);
			else if (row==rows.length+5)
				return new Integer(countB);
			else if (row==rows.length+6)
				return new Integer(countC);
			else if (row==rows.length+7)
				return new Integer(countD);
			else if (row==rows.length+8)
				return new Integer(countF);
			else
				return new Integer(-99);
		} else {
			// The summary labels go in the column just before the first statistics column
			int i=0;
			// Walks the leading non-negative, non-FINAL_GRADE columns and steps back one, so the
			// labels land just left of the first grade or FINAL_GRADE column; if that column is
			// first, i becomes -1 and no label is shown.
			while (i<cols.length && cols[i]>=0 && cols[i]!=FINAL_GRADE) 
				++i;
			--i;
			if (col!=i)
				return null;
			if (row==rows.length+1)
				return "Avg";
			else if (row==rows.length+2)
				return "Min";
			else if (row==rows.length+3)
				return "Max";
			else if (row==rows.length+4)
				return "As";
			else if (row==rows.length+5)
				return "Bs";
			else if (row==rows.length+6)
				return "Cs";
			else if (row==rows.length+7)
				return "Ds";
			else if (row==rows.length+8)
				return "Fs";
		}
		// Reached for an unknown special column id on a student row and for label-column cells
		// beyond the eight summary rows.
		return "NaN";
	}

	/**
	 * Set the value at a given row/column of the roster table.  Also
	 * fires all modifications for updating rows, summaries, etc.
	 *
	 * @param row the row number that was edited (modified)
	 * @param col the column number for it
	 */
	public void setValueAt(Object val, int row, int col) {
		if (isCellEditable(row,col)) {
			// Only grade cells of student rows get past isCellEditable, so the column index always
			// decodes to a grade name and the value is expected to be a Double.
			roster.setGrade(rows[row], gradeNames[-(cols[col]+1)], (Double) val);
			// One grade change alters this column's nine filler and summary rows, and every
			// student's final and letter grade with the summary rows of those columns.
			for (int i=0;i<9;i++)
				fireTableCellUpdated(rows.length+i,col);
			for (int i=0;i<rows.length+9;i++)
				for (int j=0;j<cols.length;j++)
					if (cols[j] == FINAL_GRADE || cols[j] == LETTER_GRADE)
						fireTableCellUpdated(i,j);
			markAsDirty();
		}
	}

	/**
	 * Whether a given cell in this table is editable or not.  Only the
	 * regular grade columns of student rows are editable; meta/computed
	 * columns (like FINAL_GRADE, LETTER_GRADE, and COUNT) and the summary
	 * rows are not.
	 */
	public boolean isCellEditable(int row, int col) {
		if (cols[col] > 0) {
			return false;
		} else if (row >= rows.length) {
			return false;
		}
		return true;
	}

	/**
	 * Set the columns shown in this table.
	 *
	 * @param fields the special column indices to show
	 * @param grades the set of regular grade column names to show
	 */
	public void setViewFields(int[] fields, String[] grades) {
		// Fix cols array
		int[] new_cols = new int[fields.length+grades.length];
		for (int i=0;i<fields.length;i++)
			new_cols[i] = fields[i];
		for (int i=0;i<grades.length;i++)
			new_cols[fields.length+i] = -(i+1);
		cols = new_cols;
		gradeNames = grades;
		fireTableStructureChanged();
		setDefaultWidths();
	}

	/**
	 * Set the sort fields and order (ascending or descending) for
	 * this table.  Items are sorted by indices and grade columns
	 * (which are negative).
	 *
	 * @param sortBy the columns/indices to sort by
	 * @param ascending whether sorting should be ascending or not
	 */
	public void setSortFields(final int[] sortBy, final boolean ascending) {
		sort = new int[sortBy.length];
		for (int i=0;i<sort.length;i++)
			sort[i] = sortBy[i];

		Integer[] Rows = new Integer[rows.length];
		for (int i=0;i<rows.length;i++)
			Rows[i] = new Integer(rows[i]);
		
		Arrays.sort(Rows, new Comparator() {
			public int compare(Object o1, Object o2) {
				int i1 = ((Integer) o1).intValue();
				int i2 = ((Integer) o2).intValue();
				Student s1 = roster.getStudent(i1);
				Student s2 = roster.getStudent(i2);
				int cmp = 0;
				String a1, a2;
				Double d1, d2;
				for (int i=0;i<sortBy.length;i++) {
					// Missing grades sort before any present grade, and equal values yield 0 so
					// the next sort field decides.
					if (sortBy[i]<0) { // grade column
						d1 = (Double) s1.grades.get(gradeNames[-(sortBy[i]+1)]);
						d2 = (Double) s2.grades.get(gradeNames[-(sortBy[i]+1)]);
						if (d1 == null) {
							if (d2 == null) {
								cmp = 0;
							} else {
								cmp = -1;
							}
						} else {
							if (d2 == null) {
								cmp = 1;
							} else { // both d1 and d2 are valid
								double dg1 = d1.doubleValue();
								double dg2 = d2.doubleValue();
								if (dg1 > dg2) {
									cmp = 1;
								} else if (dg1 == dg2) {
									cmp = 0;
								} else {
									cmp = -1;
								}
							}
						}
					} else {
						switch (sortBy[i]) {
							case COURSE : cmp = s1.course.compareTo(s2.course); break;
							case NAME : cmp = s1.name.compareTo(s2.name); break;
							case SSN : cmp = s1.ssn.compareTo(s2.ssn); break;
							case ID : {
								if (s1.id < s2.id) {
									cmp = -1;
								} else if (s1.id == s2.id) {
									cmp = 0;
								} else {
									cmp = 1;
								}
								break;
							}
							case EMAIL : cmp = s1.email.compareTo(s2.email); break;
							case LETTER_GRADE : {
								d1 = roster.getFinalPercentGrade(i1);
								d2 = roster.getFinalPercentGrade(i2);
								// An ungraded student gets an empty letter, sorting before any
								// letter; letters compare alphabetically, so A comes before F when
								// ascending.
								if (d1 == null) a1 = "";
								else {
									double dg = d1.doubleValue();
									if (dg>=roster.getLowerBoundForA())
										a1 = "A";
									else if (dg>=roster.getLowerBoundForB())
										a1 = "B";
									else if (dg>=roster.getLowerBoundForC())
										a1 = "C";
									else if (dg>=roster.getLowerBoundForD())
										a1 = "D";
									else
										a1 = "F";
								}
								if (d2 == null) a2 = "";
								else {
									double dg = d2.doubleValue();
									if (dg>=roster.getLowerBoundForA())
										a2 = "A";
									else if (dg>=roster.getLowerBoundForB())
										a2 = "B";
									else if (dg>=roster.getLowerBoundForC())
										a2 = "C";
									else if (dg>=roster.getLowerBoundForD())
										a2 = "D";
									else
										a2 = "F";
								}
								cmp = a1.compareTo(a2);
								break;
							}
							case FINAL_GRADE : {
								d1 = roster.getFinalPercentGrade(i1);
								d2 = roster.getFinalPercentGrade(i2);
								if (d1 == null) {
									if (d2 == null) {
										cmp = 0;
									} else {
										cmp = -1;
									}
								} else {
									if (d2 == null) {
										cmp = 1;
									} else { // both d1 and d2 are valid
										double dg1 = d1.doubleValue();
										double dg2 = d2.doubleValue();
										if (dg1 > dg2) {
											cmp = 1;
										} else if (dg1 == dg2) {
											cmp = 0;
										} else {
											cmp = -1;
										}
									}
								}
								break;
							}
							// COUNT sorts by the student's index in the roster, not by the
							// displayed row number.
							case COUNT : {
								if (i1 < i2) {
									cmp = -1;
								} else if (i1 == i2) {
									cmp = 0;
								} else {
									cmp = 1;
								}
								break;
							}
						}
					}
					if (cmp != 0)
						break;
				}
				
				// Descending order flips the whole result, including the null-first rule, so
				// missing grades then sort last.
				if (!ascending)
					cmp = -cmp;
				return cmp;
			}
		});
		
		// Only the active-row index list is rearranged; the roster's own student order is not
		// changed.
		for (int i=0;i<rows.length;i++)
			rows[i] = Rows[i].intValue();
		
		fireTableStructureChanged();
		setDefaultWidths();
	}

	public void setTable(JTable table) {
		jtable = table;
		setDefaultWidths();
	}

	private void setDefaultWidths() {
		// no table attached yet; setTable() applies the widths later
		if (jtable == null)
			return;
		for (int i=0;i<cols.length;i++) {
			TableColumn tcol = jtable.getColumnModel().getColumn(i);
			int width;
			int maxwidth;
			if (cols[i] < 0) {
				width = 50;
				maxwidth = 100;
			} else {
				switch (cols[i]) {
					case NAME : width = 200; maxwidth = 400; break;
					case COURSE : width = 90; maxwidth = 90; break;
					case ID : width = 40; maxwidth = 60; break;
					case SSN : width = 90; maxwidth = 130; break;
					case EMAIL : width = 150; maxwidth = 200; break;
					case LETTER_GRADE : width = 40; maxwidth = 60; break;
					case FINAL_GRADE : width = 50; maxwidth = 100; break;
					case COUNT : width = 40; maxwidth = 40; break;
					default : width = 100; maxwidth = 100; 
				}
			}
			// The column widths above are scaled by four before use; maxwidth is scaled too but
			// never applied.
			width*=4;
			maxwidth*=4;
			tcol.setPreferredWidth(width);
		}
	}

	public void mergeStudent(Student studentModel) {
		roster.mergeStudent(studentModel);
		reinit();
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The wrapped ClassNotFoundException is kept as the cause of the error.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private void fireUpdateComputedCells() {
		// only update computed values (e.g., any configurable ones)
		for (int i=0;i<rows.length;i++) // student rows
			for (int j=0;j<cols.length;j++) {
				// Bound changes alter only final and letter grades, plus the summary rows of grade
				// columns whose letter counts depend on the bounds.
				if (cols[j] == FINAL_GRADE || cols[j] == LETTER_GRADE)
					fireTableCellUpdated(i,j);
				if (cols[j] < 0 || cols[j] == FINAL_GRADE || cols[j] == LETTER_GRADE) {
					for (int k=0;k<9;k++) // summary rows
						fireTableCellUpdated(rows.length+k,j);
				}
			}
	}
	
}
