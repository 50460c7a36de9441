package edu.talnolor.cs.gradebook.model;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Represents a class roster.
 */
public class Roster
{
	// log4j logger
	private static Logger logger = Logger.getLogger("edu.talnolor.cs.gradebook.model.Roster");

	/*
	 * Construct an empty roster
	 */
	public Roster()
	{
		init();
	}

	// Initialize all member variables
	private void init()
	{
		curFilename = null;
		students = new Student[0];
		grades = new GradeGroup();
		grades.name = "New Group";
		lowerBoundForA = 90;
		lowerBoundForB = 80;
		lowerBoundForC = 70;
		lowerBoundForD = 60;
		year = -1;
		semester = -1;
		department = null;
		course = null;
		section = null;
	}

	/**
	 * Gets the year.
	 * 
	 * @return year
	 */
	public int getYear()
	{
		return year;
	}

	/**
	 * Sets the year.
	 * 
	 * @param y
	 *            new value
	 */
	public void setYear(int y)
	{
		year = y;
	}

	/**
	 * Gets the semester.
	 * 
	 * @return semester
	 */
	public int getSemester()
	{
		return semester;
	}

	/**
	 * Sets the semester.
	 * 
	 * @param s
	 *            new value
	 */
	public void setSemester(int s)
	{
		semester = s;
	}

	/**
	 * Gets the department.
	 * 
	 * @return department
	 */
	public String getDepartment()
	{
		return department;
	}

	/**
	 * Sets the department.
	 * 
	 * @param d
	 *            new value
	 */
	public void setDepartment(String d)
	{
		department = d;
	}

	/**
	 * Gets the course.
	 * 
	 * @return course
	 */
	public String getCourse()
	{
		return course;
	}

	/**
	 * Sets the course.
	 * 
	 * @param c
	 *            new value
	 */
	public void setCourse(String c)
	{
		course = c;
	}

	/**
	 * Gets the section.
	 * 
	 * @return section
	 */
	public String getSection()
	{
		return section;
	}

	/**
	 * Sets the section.
	 * 
	 * @param s
	 *            new value
	 */
	public void setSection(String s)
	{
		section = s;
	}
	
	/*
	 * Read the roster XML contained in the file.
	 */
	public void readFromFile(String filename) throws IOException, SAXException, ParserConfigurationException
	{
		// Reset all of the member variables
		init();

		// init() has already run, so if parsing fails the roster is left empty rather than holding
		// the previous contents. curFilename is only set on success.
		try
		{
			// Parse the file
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new File(filename), new RosterHandler());

			// Save the filename
			curFilename = filename;
		} catch (ParserConfigurationException e)
		{	// Handle parser exceptions by printing the stack trace
			logger.error("Unable to configure XML Parser");
			e.printStackTrace();
			throw e;
		} catch (SAXException e)
		{	// Handle SAX exceptions by printing the stack trace
			logger.error("Unable to parse XML roster file");
			e.printStackTrace();
			throw e;
		}
	}

	// prints out spaces an an indentation amount
	private void indent(PrintWriter out, int indent)
	{
		for (int i = 0; i < indent; i++)
		{
			out.print(" ");
		}
	}

	// Escapes the XML special characters of a text value; null is returned as is
	private static String escape(String text)
	{
		if (text == null)
		{
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// Write a grade group to an out stream at the specific indentation level.
	// The method recurses on subgroups.
	private void writeGradeGroupToFile(PrintWriter out, GradeGroup group, int indentAmount) throws IOException
	{
		indent(out, indentAmount);
		out.println("<gradegroup>");
		indent(out, indentAmount + 4);
		out.println("<name>" + escape(group.name) + "</name>");
		indent(out, indentAmount + 4);
		out.println("<maxitems>" + group.maxItems + "</maxitems>");
		indent(out, indentAmount + 4);
		out.println("<maxgrade>" + Double.toString(group.maxGrade) + "</maxgrade>");
		indent(out, indentAmount + 4);
		out.println("<weight>" + Double.toString(group.weight) + "</weight>");

		for (int i = 0; i < group.items.length; i++)
		{
			if (group.items[i] instanceof GradeGroup)
			{
				writeGradeGroupToFile(out, (GradeGroup) group.items[i], indentAmount + 4);
			} else
			{
				writeGradeItemToFile(out, (GradeItem) group.items[i], indentAmount + 4);
			}
		}

		indent(out, indentAmount);
		out.println("</gradegroup>");
	}

	// Write a grade item to an out stream at the specific indentation level
	private void writeGradeItemToFile(PrintWriter out, GradeItem item, int indentAmount) throws IOException
	{
		indent(out, indentAmount);
		out.println("<gradeitem>");
		indent(out, indentAmount + 4);
		out.println("<name>" + escape(item.name) + "</name>");
		indent(out, indentAmount + 4);
		out.println("<maxoccurs>" + item.maxOccurs + "</maxoccurs>");
		indent(out, indentAmount + 4);
		out.println("<countsas>" + item.countsAs + "</countsas>");
		indent(out, indentAmount + 4);
		out.println("<maxgrade>" + Double.toString(item.maxGrade) + "</maxgrade>");
		indent(out, indentAmount + 4);
		out.println("<weight>" + Double.toString(item.weight) + "</weight>");
		indent(out, indentAmount);
		out.println("</gradeitem>");
	}

	/*
	 * Writes the contents of the roster to a file
	 * 
	 * @param filename The name of the file to write to.
	 * 
	 * @precond This model holds a valid roster.
	 * 
	 * @postcond The specified file will contain an XML file containing roster
	 * data.
	 */
	public void writeToFile(String filename) throws IOException
	{
		// Make a backup of the file if it already exists
		File outFile = new File(filename);
		File backupFile;
		// Before overwriting, the existing file is renamed to the first unused name of the form
		// "name~N~", for example "roster.xml~1~", then "roster.xml~2~".
		if (outFile.exists())
		{
			int i = 1;
			while (true)
			{
				backupFile = new File(filename + "~" + i + "~");
				if (!backupFile.exists())
				{
					outFile.renameTo(backupFile);
					break;
				}
				i++;
			}
		}

		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(outFile)));

		// Write the XML header
		out.println("<?xml version=\"1.0\"?>");
		out.println("<roster>");

		// Year and semester are written only when non-negative, and text fields only when
		// non-null, matching the "not set" values that init() and the reader use.
		if (year >= 0)
		{
			out.println("    <year>" + year + "</year>");
		}

		if (semester >= 0)
		{
			out.println("    <semester>" + semester + "</semester>");
		}

		if (department != null)
		{
			// Text values are written with XML special characters escaped.
			out.println("    <department>" + escape(department) + "</department>");
		}

		if (course != null)
		{
			out.println("    <course>" + escape(course) + "</course>");
		}

		if (section != null)
		{
			out.println("    <section>" + escape(section) + "</section>");
		}

		// Write the grades first
		writeGradeGroupToFile(out, grades, 4);

		out.println("    <lowerboundfora>" + lowerBoundForA + "</lowerboundfora>");
		out.println("    <lowerboundforb>" + lowerBoundForB + "</lowerboundforb>");
		out.println("    <lowerboundforc>" + lowerBoundForC + "</lowerboundforc>");
		out.println("    <lowerboundford>" + lowerBoundForD + "</lowerboundford>");

		// Write all the students next
		for (int i = 0; i < students.length; i++)
		{
			out.println("    <student>");
			out.println("        <active>" + (students[i].isActive ? "yes" : "no") + "</active>");
			out.println("        <course>" + escape(students[i].course) + "</course>");
			out.println("        <name>" + escape(students[i].name) + "</name>");
			out.println("        <ssn>" + escape(students[i].ssn) + "</ssn>");
			out.println("        <id>" + students[i].id + "</id>");
			out.println("        <email>" + escape(students[i].email) + "</email>");
			out.println("        <grades>");
			// Each student's grades map is written as work/grade pairs, which the reader restores
			// with the work element read before the grade element.
			if (students[i].grades != null)
			{
				Iterator keys = students[i].grades.keySet().iterator();
				while (keys.hasNext())
				{
					String workName = (String) keys.next();
					Double gradeValue = (Double) students[i].grades.get(workName);
					out.println("            <item>");
					out.println("                <work>" + escape(workName) + "</work>");
					out.println("                <grade>" + gradeValue.toString() + "</grade>");
					out.println("            </item>");
				}
			}
			out.println("        </grades>");
			out.println("    </student>");
		}

		// Close out the file
		out.println("</roster>");
		out.close();
		if (out.checkError())
		{
			throw new IOException("Unable to write roster file " + filename);
		}
		// curFilename changes only after the whole file has been written and closed.
		curFilename = filename;
	}

	/*
	 * Add a student to the student roster. Treats a student with a matching ssn
	 * as the same student.
	 * 
	 * @param newStudent The new student to add
	 * 
	 * @precond The model holds a valid roster.
	 * 
	 * @postcond The student has been added to the roster.
	 */
	public void mergeStudent(Student newStudent)
	{
		int i;
		for (i = 0; i < students.length; i++)
		{
			// Students are matched by ssn alone. A match updates active, course, name and email,
			// but keeps the existing id and grades.
			if (newStudent.ssn.equals(students[i].ssn))
			{
				students[i].isActive = newStudent.isActive;
				students[i].course = newStudent.course;
				students[i].name = newStudent.name;
				students[i].email = newStudent.email;
				break;
			}
		}

		// The loop ran to the end without a match, so the student is new. The array grows by one,
		// and the copy appended gets a freshly generated id.
		if (i >= students.length)
		{
			Student[] tmpStudents = new Student[students.length + 1];
			for (i = 0; i < students.length; i++)
			{
				tmpStudents[i] = students[i];
			}
			i = students.length;
			tmpStudents[i] = (Student) newStudent.clone();
			tmpStudents[i].id = generateStudentId();

			students = tmpStudents;
		}
	}

	/*
	 * Merges a class roster with the current roster.
	 * 
	 * @param newStudents An array of students.
	 * 
	 * @precond The model holds a valid roster.
	 * 
	 * @postcond The students in the current roster who match a student in the
	 * array will have their information updated. Student who do not match will
	 * be added and their grades will be initialized.
	 */
	public void mergeClassRoster(Student[] newStudents)
	{
		logger.info("Merging roster with new students");
		int i;

		// An importer or downloader gives null when the roster cannot be read or does not match;
		// the roster is then left as it was, and the caller reports the failure.
		if (newStudents == null)
		{
			throw new IllegalArgumentException("No roster to merge");
		}

		// Mark all students inactive
		for (i = 0; i < students.length; i++)
		{
			students[i].isActive = false;
		}

		// Now merge the list
		for (i = 0; i < newStudents.length; i++)
		{
			mergeStudent(newStudents[i]);
		}

		if (logger.isDebugEnabled())
		{
			for (i = 0; i < students.length; i++)
			{
				logger.debug(students[i].toString());
			}
		}
	}

	// Generate some random student ID that is 4 digits long
	private int generateStudentId()
	{
		int id;
		int i;

		while (true)
		{
			// Math.random() lies in [0,1), so the id lies from 1000 through 9999. The loop repeats
			// until an id is found that no student uses, and it would never finish once all 9000
			// ids are taken.
			id = (int) (1000 + 9000 * Math.random());

			// Verify that the id is not already in use
			for (i = 0; i < students.length; i++)
			{
				if (students[i].id == id)
				{
					break;
				}
			}

			if (i >= students.length)
			{
				break;
			}
		}

		return id;
	}

	// Helper method to get a list of all grade item names
	public String[] getGradeItems()
	{
		ArrayList list = new ArrayList();
		getGradeItemsFromGroup(grades, list);

		return (String[]) list.toArray(new String[0]);
	}

	// Recursively finds all the grade items contained within a group
	private void getGradeItemsFromGroup(GradeGroup g, ArrayList list)
	{
		for (int i = 0; i < g.items.length; i++)
		{
			if (g.items[i] instanceof GradeGroup)
			{
				getGradeItemsFromGroup((GradeGroup) g.items[i], list);
			} else
			{
				GradeItem item = (GradeItem) g.items[i];
				// An item with maxOccurs above 1 expands into numbered keys: item "HW" with
				// maxOccurs 3 gives "HW1", "HW2" and "HW3". Student grade maps use these same
				// keys.
				if (item.maxOccurs > 1)
				{
					for (int j = 0; j < item.maxOccurs; j++)
					{
						list.add(item.name + (j + 1));
					}
				} else
				{
					list.add(item.name);
				}
			}
		}
	}

	/**
	 * Set a student's grade.
	 * 
	 * @param idx
	 *            the index of the student whose grade is to be set.
	 * @param item
	 *            the name of the grade item
	 * @param grade
	 *            the grade to be set for the student.
	 */
	public void setGrade(int idx, String item, Double grade)
	{
		// A null grade removes the entry, so "no grade" is stored as an absent key rather than a
		// null value.
		if (grade == null)
		{
			students[idx].grades.remove(item);
		} else
		{
			students[idx].grades.put(item, grade);
		}
	}

	/**
	 * Set the name of a grade item.
	 * 
	 * @param oldName
	 *            the old name of the item
	 * @param newName
	 *            the new name.
	 * @return true if the name was set successfully, false if name is duplicate
	 *         of another.
	 */
	public boolean setGradeItemName(String oldName, String newName)
	{
		// The rename is refused if the new name, or a numbered key derived from one, already
		// matches an object in the tree.
		GradeObject obj = getGradeObject(newName, grades);
		if (obj != null)
		{
			return false;
		}

		// getGradeObject also matches numbered keys, so oldName must be the item's base name for
		// the key renames below to line up.
		obj = getGradeObject(oldName, grades);
		obj.name = newName;
		if (obj instanceof GradeItem)
		{
			GradeItem item = (GradeItem) obj;
			if (item.maxOccurs > 1)
			{
				for (int i = 0; i < item.maxOccurs; i++)
				{
					// Each numbered key is moved, for example "HW2" to "Quiz2". Students with no
					// grade under a key are left untouched.
					String oldKey = oldName + (i + 1);
					String newKey = newName + (i + 1);
					for (int j = 0; j < students.length; j++)
					{
						Double value = (Double) students[j].grades.get(oldKey);
						if (value != null)
						{
							students[j].grades.put(newKey, value);
							students[j].grades.remove(oldKey);
						}
					}
				}
				return true;
			} else
			{
				String oldKey = oldName;
				String newKey = newName;
				for (int j = 0; j < students.length; j++)
				{
					Double value = (Double) students[j].grades.get(oldKey);
					if (value != null)
					{
						students[j].grades.put(newKey, value);
						students[j].grades.remove(oldKey);
					}
				}
				return true;
			}
		}

		return true;
	}

	/**
	 * Finds the grade object with the specified name.
	 * 
	 * @param name
	 *            the name of the object.
	 * @return the named object or null if not found.
	 */
	public GradeObject getGradeObject(String name)
	{
		GradeObject obj = getGradeObject(name, grades);
		if (obj != null)
		{
			// A clone is returned so callers cannot change the tree; the private overload returns
			// the live node for in-place edits.
			obj = (GradeObject) obj.clone();
		}

		return obj;
	}

	// Finds a named object starting with a specific node in the grade tree.
	private GradeObject getGradeObject(String name, GradeObject object)
	{
		// Is this the object?
		if (name.equals(object.name))
		{
			return object;
		}

		if (object instanceof GradeGroup)
		{ // group: recurse
			GradeGroup group = (GradeGroup) object;
			for (int i = 0; i < group.items.length; i++)
			{
				GradeObject foundItem = getGradeObject(name, group.items[i]);
				if (foundItem != null)
				{
					return foundItem;
				}
			}

			return null;
		} else
		{ // grade item: check for multiple items or not
			GradeItem gradeItem = (GradeItem) object;
			if (gradeItem.maxOccurs > 1)
			{
				for (int i = 0; i < gradeItem.maxOccurs; i++)
				{
					if (name.equals(gradeItem.name + (i + 1)))
					{
						return gradeItem;
					}
				}

				return null;
			} else
			{
				return null;
			}
		}
	}

	/**
	 * Obtain a student's current final grade.
	 * 
	 * @param idx
	 *            the index of the student.
	 * @return The student's current final grade or null if grades have not been
	 *         entered yet.
	 */
	public Double getFinalPercentGrade(int idx)
	{
		return getGradeForGroup(idx, grades, 0);
	}

	// Helper method to get the student's final grade for a grade group
	private Double getGradeForGroup(int idx, GradeGroup group, int indent)
	{
		// Each child grade is kept as a percent paired with its weight.
		class GradeWeight
		{
			double grade;
			double weight;

			GradeWeight(double g, double w)
			{
				grade = g;
				weight = w;
			}
		}
		ArrayList childGrades = new ArrayList();

		for (int i = 0; i < group.items.length; i++)
		{
			if (group.items[i] instanceof GradeGroup)
			{
				Double grade = getGradeForGroup(idx, (GradeGroup) group.items[i], indent + 1);
				if (grade == null)
				{
					continue;
				}

				double percent = grade.doubleValue();
				// A subgroup's result is already a weighted percent and is divided by its own
				// maxGrade. With a result of 85 and maxGrade 100, it enters here as 85%.
				percent = percent / group.items[i].maxGrade;
				percent = percent * 100;

				childGrades.add(new GradeWeight(percent, group.items[i].weight));
			} else
			{
				GradeItem item = (GradeItem) group.items[i];
				if (item.maxOccurs > 1)
				{
					for (int j = 0; j < item.maxOccurs; j++)
					{
						Double grade = (Double) students[idx].grades.get(item.name + (j + 1));
						// A missing grade counts as 0 only when some active student has a grade
						// for that key, so work not yet graded for anyone is skipped instead of
						// penalised.
						if (grade == null && gradeItemExistsForSomeStudent(item.name + (j + 1)))
						{
							grade = new Double(0);
						}
						// Items with zero or negative weight never contribute to the group's
						// grade.
						if (grade == null || item.weight <= 0)
						{
							continue;
						}

						double percent = grade.doubleValue();
						percent = percent / item.maxGrade;
						percent = percent * 100;

						// countsAs repeats the entry. An item counting as 2 with weight 1 weighs
						// the same as two separate items.
						for (int k = 0; k < item.countsAs; k++)
						{
							childGrades.add(new GradeWeight(percent, item.weight));
						}
					}
				} else
				{
					Double grade = (Double) students[idx].grades.get(item.name);
					if (grade == null && gradeItemExistsForSomeStudent(item.name))
					{
						grade = new Double(0);
					}
					if (grade == null || item.weight <= 0)
					{
						continue;
					}

					double percent = grade.doubleValue();
					percent = percent / item.maxGrade;
					percent = percent * 100;

					for (int k = 0; k < item.countsAs; k++)
					{
						childGrades.add(new GradeWeight(percent, item.weight));
					}
				}
			}
		}

		// Return null if there are no grades
		if (childGrades.size() == 0)
		{
			return null;
		}

		// Calculate the final value for the group
		GradeWeight[] weights = (GradeWeight[]) childGrades.toArray(new GradeWeight[0]);
		int numItems = weights.length;
		// A negative maxItems means every entry counts. Otherwise entries are sorted by percent,
		// highest first, and only the top maxItems are kept, which drops the lowest scores.
		if (group.maxItems >= 0 && weights.length > group.maxItems)
		{
			numItems = group.maxItems;
			// Sort and take only the top n items
			Arrays.sort(weights, new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					GradeWeight g1 = (GradeWeight) o1;
					GradeWeight g2 = (GradeWeight) o2;

					if (g1.grade < g2.grade)
					{
						return 1;
					} else if (g1.grade == g2.grade)
					{
						return 0;
					} else
					{
						return -1;
					}
				}
			});
		}
		double sum = 0;
		double weight = 0;
		for (int n = 0; n < numItems; n++)
		{
			sum += weights[n].grade * weights[n].weight;
			weight += weights[n].weight;
		}
		// With grades 90 (weight 2) and 60 (weight 1), the result is (180 + 60) / 3 = 80. If every
		// kept weight is zero this divides by zero.
		double value = sum / weight;

		return new Double(value);
	}

	private String getIndentationPrefix(int indent)
	{
		String prefix = "";
		for(int i=0; i<indent; i++)
		{
			prefix = prefix + "    ";
		}
		
		return prefix;
	}
	
	/**
	 * Get a student's grade for a grade item.
	 * 
	 * @param idx
	 *            the student index.
	 * @param item
	 *            the grade item name.
	 * @return the student's grade for that item or null if none entered.
	 */
	public Double getGrade(int idx, String item)
	{
		return (Double) students[idx].grades.get(item);
	}

	/**
	 * Gets the filename.
	 * 
	 * @return the filename
	 */
	public String getFilename()
	{
		return curFilename;
	}

	/**
	 * Gets the number of students listed in the roster.
	 * 
	 * @return number of students
	 */
	public int getNumStudents()
	{
		return students.length;
	}

	/**
	 * Returns all grade items and subgroups
	 * 
	 * @return list of all grade items and subgroups
	 */
	public GradeGroup getGradeGroup()
	{
		return (GradeGroup) grades.clone();
	}

	/**
	 * Gets a specific student from the roster
	 * 
	 * @param idx
	 *            The index of the student to get
	 * @return Student information for the student
	 */
	public Student getStudent(int idx)
	{
		return (Student) students[idx].clone();
	}

	/**
	 * Gets the lower bound for an A grade.
	 * 
	 * @return lower bound for A.
	 */
	public double getLowerBoundForA()
	{
		return lowerBoundForA;
	}

	/**
	 * Gets the lower bound for an B grade.
	 * 
	 * @return lower bound for B.
	 */
	public double getLowerBoundForB()
	{
		return lowerBoundForB;
	}

	/**
	 * Gets the lower bound for an C grade.
	 * 
	 * @return lower bound for C.
	 */
	public double getLowerBoundForC()
	{
		return lowerBoundForC;
	}

	/**
	 * Gets the lower bound for an D grade.
	 * 
	 * @return lower bound for D.
	 */
	public double getLowerBoundForD()
	{
		return lowerBoundForD;
	}

	/**
	 * Sets the lower bound for an A grade.
	 * 
	 * @param bound
	 *            the lower bound.
	 */
	public void setLowerBoundForA(double bound)
	{
		lowerBoundForA = bound;
	}

	/**
	 * Sets the lower bound for an B grade.
	 * 
	 * @param bound
	 *            the lower bound.
	 */
	public void setLowerBoundForB(double bound)
	{
		lowerBoundForB = bound;
	}

	/**
	 * Sets the lower bound for an C grade.
	 * 
	 * @param bound
	 *            the lower bound.
	 */
	public void setLowerBoundForC(double bound)
	{
		lowerBoundForC = bound;
	}

	/**
	 * Sets the lower bound for an D grade.
	 * 
	 * @param bound
	 *            the lower bound.
	 */
	public void setLowerBoundForD(double bound)
	{
		lowerBoundForD = bound;
	}

	/**
	 * Gets the maximum grade for a grade item or group.
	 * 
	 * @param name
	 *            the name of the item/group.
	 * @return the maximum grade.
	 */
	public double getMaxGrade(String name)
	{
		GradeObject item = getGradeObject(name, grades);
		return item.maxGrade;
	}

	/**
	 * Sets the maximum grade for a grade item or group.
	 * 
	 * @param name
	 *            the name of the item/group.
	 * @param amount
	 *            the maximum grade.
	 */
	public void setMaxGrade(String name, double amount)
	{
		GradeObject item = getGradeObject(name, grades);
		item.maxGrade = amount;
	}

	/**
	 * Gets the number of items this work counts as. Only applies to items.
	 * 
	 * @param name
	 *            the name of the item.
	 * @return the number of items it counts as.
	 */
	public int getCountsAs(String name)
	{
		GradeObject item = getGradeObject(name, grades);
		if (item instanceof GradeItem)
		{
			return ((GradeItem) item).countsAs;
		} else
		{
			return 1;
		}
	}

	/**
	 * Sets the number of items this work counts as. Only applies to items.
	 * 
	 * @param name
	 *            the name of the item.
	 * @param amount
	 *            the number of items it counts as.
	 */
	public void setCountsAs(String name, int amount)
	{
		GradeObject item = getGradeObject(name, grades);
		if (item instanceof GradeItem)
		{
			((GradeItem) item).countsAs = amount;
		}
	}

	/**
	 * Gets the weight for a grade item or group.
	 * 
	 * @param name
	 *            the name of the item/group.
	 * @return the weight.
	 */
	public double getWeight(String name)
	{
		GradeObject item = getGradeObject(name, grades);
		return item.weight;
	}

	/**
	 * Sets the weight for a grade item or group.
	 * 
	 * @param name
	 *            the name of the item/group.
	 * @param amount
	 *            the new weight.
	 */
	public void setWeight(String name, double amount)
	{
		GradeObject item = getGradeObject(name, grades);
		item.weight = amount;
	}

	/**
	 * Gets the number of items this particular work has.
	 * 
	 * @param name
	 *            the name of the item.
	 * @return the number of items.
	 */
	public int getMaxOccurs(String name)
	{
		GradeItem item = (GradeItem) getGradeObject(name, grades);
		return item.maxOccurs;
	}

	/**
	 * Set the number of items this particular work has.
	 * 
	 * @param name
	 *            the name of the item.
	 * @param amount
	 *            the maximum number of items.
	 * @return true if successful, false if some student has grades in items
	 *         that need to be deleted.
	 */
	public boolean setMaxOccurs(String name, int amount)
	{
		// Check for grades in the items that need to be deleted
		GradeItem item = (GradeItem) getGradeObject(name, grades);
		// Shrinking from 5 to 3 checks keys "HW4" and "HW5"; the change is refused if any active
		// student has a grade there.
		for (int i = amount; i < item.maxOccurs; i++)
		{
			if (gradeItemExistsForSomeStudent(item.name + (i + 1)))
			{
				return false;
			}
		}

		// Going between one and several occurrences moves each student's grade between the plain
		// key and the first numbered key, for example "Exam" and "Exam1".
		if ((item.maxOccurs > 1) != (amount > 1))
		{
			String oldKey = item.maxOccurs > 1 ? item.name + 1 : item.name;
			String newKey = amount > 1 ? item.name + 1 : item.name;
			for (int j = 0; j < students.length; j++)
			{
				Double value = (Double) students[j].grades.remove(oldKey);
				if (value != null)
				{
					students[j].grades.put(newKey, value);
				}
			}
		}

		// Set the maxOccurs field
		item.maxOccurs = amount;
		return true;
	}

	/**
	 * Get the number of items from this grade group or subgroup which should be
	 * counted.
	 * 
	 * @param name
	 *            the name of the grade group or subgroup.
	 * @return the maximum number of grade items from this group which count
	 *         towards the current group. Only applies for grade groups.
	 */
	public int getMaxItems(String name)
	{
		GradeGroup group = (GradeGroup) getGradeObject(name, grades);
		return group.maxItems;
	}

	/**
	 * Set the maximum number of items to count for a group or subgroup.
	 * 
	 * @param name
	 *            the name of the grade group or subgroup.
	 * @param amount
	 *            the maximum number of items to count.
	 */
	public void setMaxItems(String name, int amount)
	{
		GradeGroup group = (GradeGroup) getGradeObject(name, grades);
		group.maxItems = amount;
	}

	/**
	 * Delete a grade item.
	 * 
	 * @param name
	 *            the name of the grade item.
	 * @return true if successful, false if any student has a grade in that item
	 *         already.
	 */
	public boolean delGradeObject(String name)
	{
		GradeObject obj = getGradeObject(name, grades);

		// An item or group is deleted only if no active student holds any grade inside it. The
		// root group can never be deleted.
		if (gradeObjectExistsForSomeStudent(obj))
		{
			return false;
		}

		if (obj == grades)
		{
			return false;
		}

		return delGradeObject(obj, grades);
	}

	private boolean delGradeObject(GradeObject obj, GradeGroup group)
	{
		for (int i = 0; i < group.items.length; i++)
		{
			// Nodes are compared by identity, so only the exact node found is removed from its
			// parent.
			if (group.items[i] == obj)
			{
				GradeObject[] children = new GradeObject[group.items.length - 1];
				int k = 0;
				for (int j = 0; j < group.items.length; j++)
				{
					if (group.items[j] != obj)
					{
						children[k++] = group.items[j];
					}
				}
				group.items = children;
				return true;
			}

			if (group.items[i] instanceof GradeGroup)
			{
				if (delGradeObject(obj, (GradeGroup) group.items[i]))
				{
					return true;
				}
			}
		}

		return false;
	}

	private boolean gradeObjectExistsForSomeStudent(GradeObject obj)
	{
		if (obj instanceof GradeGroup)
		{
			GradeGroup group = (GradeGroup) obj;
			for (int i = 0; i < group.items.length; i++)
			{
				if (gradeObjectExistsForSomeStudent(group.items[i]))
				{
					return true;
				}
			}
		} else
		{
			GradeItem item = (GradeItem) obj;
			// A single-occurrence item is checked under its plain name; a multi-occurrence item
			// under each numbered key.
			if (item.maxOccurs > 1)
			{
				for (int i = 0; i < item.maxOccurs; i++)
				{
					if (gradeItemExistsForSomeStudent(item.name + (i + 1)))
					{
						return true;
					}
				}
			} else
			{
				return gradeItemExistsForSomeStudent(item.name);
			}
		}

		return false;
	}

	private boolean gradeItemExistsForSomeStudent(String item)
	{
		for (int i = 0; i < students.length; i++)
		{
			// Only active students count, so grades held by inactive students do not block
			// deletions or shrinking maxOccurs.
			if (students[i].isActive && students[i].grades.get(item) != null)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Add a grade item to the grade model.
	 * 
	 * @param parent
	 *            the name of the parent group to add the item to.
	 * @param idx
	 *            the index of the parent group where it is to be added.
	 */
	public void addGradeItem(String parent, int idx)
	{
		String name = getUniqueName("New Item");
		GradeGroup group = (GradeGroup) getGradeObject(parent, grades);

		GradeItem newItem = new GradeItem();
		newItem.name = name;
		// The item is inserted at position idx among the parent's children; idx may run from 0
		// through the current child count.
		ArrayList oldItems = new ArrayList(Arrays.asList(group.items));
		oldItems.add(idx, newItem);
		group.items = (GradeObject[]) oldItems.toArray(group.items);
	}

	/**
	 * Add a grade subgroup to the grade model.
	 * 
	 * @param parent
	 *            the name of the parent group to add the item to.
	 * @param idx
	 *            the index of the parent group where it is to be added.
	 */
	public void addGradeGroup(String parent, int idx)
	{
		String name = getUniqueName("New Group");
		GradeGroup group = (GradeGroup) getGradeObject(parent, grades);

		GradeGroup newGroup = new GradeGroup();
		newGroup.name = name;
		ArrayList oldItems = new ArrayList(Arrays.asList(group.items));
		oldItems.add(idx, newGroup);
		group.items = (GradeObject[]) oldItems.toArray(group.items);
	}

	private String getUniqueName(String base)
	{
		GradeObject obj = getGradeObject(base, grades);
		if (obj == null)
		{
			return base;
		}

		int i = 1;
		String indexedName;
		while (true)
		{
			// Candidates are tried as "base (1)", "base (2)" and so on until one matches no
			// existing name or numbered key.
			indexedName = base + " (" + i + ")";
			obj = getGradeObject(indexedName, grades);
			if (obj == null)
			{
				return indexedName;
			}

			i++;
		}
	}

	/**
	 * The name of the file from which the roster was loaded from.
	 */
	private String curFilename = null;

	/**
	 * Contains all of the students in the class current.
	 */
	private Student[] students = new Student[0];

	/**
	 * Contains all of the grade item names and grade weighting
	 */
	private GradeGroup grades = new GradeGroup();

	/**
	 * These variables contain the lower bounds (out of 100%) for the various
	 * final grades.
	 */
	private double lowerBoundForA = 90.0;
	/**
	 * These defaults match the values init() sets, and readFromFile keeps them when the file has
	 * no bounds.
	 */
	private double lowerBoundForB = 80.0;
	private double lowerBoundForC = 70.0;
	private double lowerBoundForD = 60.0;

	private int year = -1;
	private int semester = -1;
	private String department = null;
	private String course = null;
	private String section = null;

	/**
	 * Private class which handles the SAX events we care about
	 */
	private class RosterHandler extends DefaultHandler
	{
		private Logger logger = Logger.getLogger("edu.talnolor.cs.gradebook.model.Roster.RosterHandler");

		// The current string contents
		private String curString = null;

		// The current student being read from file
		private Student current = null;

		// The name of the work item we are currently reading grades for
		private String work = null;

		// The name of the element we are currently reading
		private String element = null;

		// The list of students
		private ArrayList studentList = new ArrayList();

		// The current and top level grade groups
		private GradeGroup group = null;
		private GradeGroup topGroup = null;

		// This represents the current grade item being read in.
		private GradeItem item = null;

		// Contains all of the GradeGroups current on the stack.
		private Stack groupStack = new Stack();

		private double boundA = -1;
		private double boundB = -1;
		private double boundC = -1;
		private double boundD = -1;

		private int newYear = -1;
		private int newSemester = -1;
		private String newDepartment = null;
		private String newCourse = null;
		private String newSection = null;

		/*
		 * Called at the beginning of the parsing
		 */
		public void startDocument() throws SAXException
		{
			// Every parse state is reset here so one handler instance could parse more than one
			// document.
			curString = "";
			current = null;
			work = null;
			element = null;
			studentList = new ArrayList();
			group = null;
			topGroup = null;
			item = null;
			groupStack = new Stack();
			boundA = -1;
			boundB = -1;
			boundC = -1;
			boundD = -1;
			newYear = -1;
			newSemester = -1;
			newDepartment = null;
			newCourse = null;
			newSection = null;
		}

		/*
		 * 
		 * Called at the end of the parsing
		 */
		public void endDocument() throws SAXException
		{
			// Get all of the results and save it in the model
			students = (Student[]) studentList.toArray(new Student[0]);
			// If the file holds no gradegroup, topGroup stays null and grades becomes null.
			grades = topGroup;

			// Bounds, year, semester and the text fields keep the defaults set by init() unless
			// the file supplied a value; -1 and null mark "not read".
			if (boundA >= 0)
			{
				lowerBoundForA = boundA;
			}
			if (boundB >= 0)
			{
				lowerBoundForB = boundB;
			}
			if (boundC >= 0)
			{
				lowerBoundForC = boundC;
			}
			if (boundD >= 0)
			{
				lowerBoundForD = boundD;
			}

			if (newYear >= 0)
			{
				year = newYear;
			}
			if (newSemester >= 0)
			{
				semester = newSemester;
			}
			if (newDepartment != null)
			{
				department = newDepartment;
			}
			if (newCourse != null)
			{
				course = newCourse;
			}
			if (newSection != null)
			{
				section = newSection;
			}
		}

		/*
		 * Called to communicate the beginning of an XML element
		 * 
		 * @param namespaceURI The URI of the namespace
		 * 
		 * @param localName The name of the element
		 * 
		 * @param qName The qualified name of the element
		 * 
		 * @param atts The attributes associated with the element
		 */
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
				throws SAXException
		{
			// Clearing curString at each element boundary keeps text from one element from being
			// appended to the next element's content.
			curString = "";
			if (qName.equals("student"))
			{
				// Found an element for a student
				current = new Student();
				current.grades = new HashMap();
			} else if (qName.equals("gradegroup"))
			{
				// Found an element for a group
				GradeGroup newGroup = new GradeGroup();
				newGroup.name = "New Group";

				// The first gradegroup seen becomes the tree root; every later group is appended
				// to the children of the group currently open.
				if (group == null)
				{
					topGroup = newGroup;
				} else
				{
					// Add the new group to the current list of items
					ArrayList oldItems = new ArrayList(Arrays.asList(group.items));
					oldItems.add(newGroup);
					group.items = (GradeObject[]) oldItems.toArray(group.items);
				}

				// Save this as the current group
				groupStack.push(group);
				group = newGroup;
			} else if (qName.equals("gradeitem"))
			{
				// Found an element for a grade item
				item = new GradeItem();
				item.name = "New Item";

				// A gradeitem is only valid inside a gradegroup; group is null outside one.
				ArrayList oldItems = new ArrayList(Arrays.asList(group.items));
				oldItems.add(item);
				group.items = (GradeObject[]) oldItems.toArray(group.items);
			} else
			{
				// Found an element we have to process
				element = qName;
			}
		}

		/*
		 * Called to communicate the end of an XML element
		 * 
		 * @param namespaceURI The URI of the namespace
		 * 
		 * @param localName The name of the element
		 * 
		 * @param qName The qualified name of the element
		 */
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException
		{
			curString = "";
			if (qName.equals("student"))
			{
				// Found the end of a student
				studentList.add(current);
				current = null;
			} else if (qName.equals("gradegroup"))
			{
				// Found the end of a group. Backup a group level.
				group = (GradeGroup) groupStack.pop();
			} else if (qName.equals("gradeitem"))
			{
				// Found the end of a grade item.
				item = null;
			}
		}

		/*
		 * Called to communicate the content between the current item. Note: SAX
		 * parsers can break contents into multiple events so it is possible to
		 * get multiple characters() callbacks for the same piece of text.
		 * 
		 * @param ch A character buffer
		 * 
		 * @param start The index of the beginning of this content
		 * 
		 * @param length The length of this content
		 */
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			// Get the string read in
			String text = new String(ch, start, length);
			// SAX may split one text node across several characters() calls; each chunk is appended
			// untrimmed to curString, so the field is re-set to the text accumulated so far, trimmed,
			// on every call. A name split as "Jo" then "hn" ends up as "John", and one split as
			// "Cole, " then "Ben" keeps its inner space.
			if (curString != null && !curString.equals(""))
			{
				curString += text;
				text = curString;
			} else
			{
				curString = text;
			}
			text = text.trim();

			// element keeps the last non-structural tag name even after that tag closes, so
			// whitespace between later tags is routed here too. The many "not empty" guards below
			// stop such whitespace from overwriting values already read.
			if (element.equals("active"))
			{
				if (!text.equals(""))
				{
					current.isActive = text.equals("yes");
				}
			} else if (element.equals("course"))
			{
				// A course inside a student sets that student's course; a course outside any
				// student sets the roster-level course.
				if (current != null)
				{
					// A value is replaced only while unset or with non-empty text, so trailing
					// whitespace callbacks cannot blank out a name read from an earlier chunk.
					if (current.course == null || !text.equals(""))
					{
						current.course = text;
					}
				} else if (!text.equals(""))
				{
					newCourse = text;
				}
			} else if (element.equals("name"))
			{
				// A name belongs to the innermost open owner: a student, then a grade item, then
				// the current group. Order matters because a student element never sits inside a
				// grade group.
				if (current != null)
				{
					if (current.name == null || !text.equals(""))
					{
						current.name = text;
					}
				} else if (item != null)
				{
					if (item.name == null || !text.equals(""))
					{
						item.name = text;
					}
				} else
				{
					if (group != null)
					{
						if (group.name == null || !text.equals(""))
						{
							group.name = text;
						}
					}
				}
			} else if (element.equals("ssn"))
			{
				if (current.ssn == null || !text.equals(""))
				{
					current.ssn = text;
				}
			} else if (element.equals("id"))
			{
				if (!text.equals(""))
				{
					current.id = Integer.parseInt(text);
				}
			} else if (element.equals("email"))
			{
				if (current.email == null || !text.equals(""))
				{
					current.email = text;
				}
			} else if (element.equals("work"))
			{
				if (work == null || !text.equals(""))
				{
					work = text;
				}
			} else if (element.equals("grade"))
			{
				if (!text.equals(""))
				{
					Double value = new Double(text);
					// work must already hold the item name, so a <work> element has to precede its
					// <grade> inside each <item>.
					current.grades.put(work, value);
				}
			} else if (element.equals("maxoccurs"))
			{
				if (!text.equals(""))
				{
					item.maxOccurs = Integer.parseInt(text);
				}
			} else if (element.equals("countsas"))
			{
				if (!text.equals(""))
				{
					item.countsAs = Integer.parseInt(text);
				}
			} else if (element.equals("maxgrade"))
			{
				// maxgrade and weight go to the open grade item if there is one, otherwise to the
				// current group.
				if (item != null)
				{
					if (!text.equals(""))
					{
						item.maxGrade = Double.parseDouble(text);
					}
				} else
				{
					if (!text.equals(""))
					{
						group.maxGrade = Double.parseDouble(text);
					}
				}
			} else if (element.equals("weight"))
			{
				if (item != null)
				{
					if (!text.equals(""))
					{
						item.weight = Double.parseDouble(text);
					}
				} else
				{
					if (!text.equals(""))
					{
						group.weight = Double.parseDouble(text);
					}
				}
			} else if (element.equals("maxitems"))
			{
				if (!text.equals(""))
				{
					group.maxItems = Integer.parseInt(text);
				}
			} else if (element.equals("lowerboundfora"))
			{
				if (!text.equals(""))
				{
					boundA = Double.parseDouble(text);
				}
			} else if (element.equals("lowerboundforb"))
			{
				if (!text.equals(""))
				{
					boundB = Double.parseDouble(text);
				}
			} else if (element.equals("lowerboundforc"))
			{
				if (!text.equals(""))
				{
					boundC = Double.parseDouble(text);
				}
			} else if (element.equals("lowerboundford"))
			{
				if (!text.equals(""))
				{
					boundD = Double.parseDouble(text);
				}
			} else if (element.equals("year"))
			{
				if (!text.equals(""))
				{
					newYear = Integer.parseInt(text);
				}
			} else if (element.equals("semester"))
			{
				if (!text.equals(""))
				{
					newSemester = Integer.parseInt(text);
				}
			} else if (element.equals("department"))
			{
				if (!text.equals(""))
				{
					newDepartment = text;
				}
			} else if (element.equals("section"))
			{
				if (!text.equals(""))
				{
					newSection = text;
				}
			}
		}
	}

}
