/*
 * Tests the roster model against a sample course file that is read again before each test. It
 * covers final percentages under weights, counts-as and best-of limits, and writing a file and
 * reading it back. It also covers escaping of XML special characters, keeping grades when the
 * occurrence count changes, and merging an imported class roster by SSN.
 */
package edu.talnolor.cs.gradebook.model;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RosterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new instance for each test, so every test starts from its own freshly read
	 * roster.
	 */
	private Roster roster = new Roster();

	@Before
	public void read() throws Exception
	{
		// The sample file comes from the test classpath; readFromFile takes a path, so the URL is
		// turned into a File first.
		roster.readFromFile(new File(getClass().getResource("/course.gbk").toURI()).getPath());
	}

	/*
	 * Ann: Exam 90% (weight 2), Homework keeps its best 2 of 100/50/80% = 90, Project 70% counts
	 * twice: (180 + 90 + 70 + 70) / 5. Ben: his missing HW2, HW3 and Project count as 0 because
	 * Ann has them: (120 + (60 + 0) / 2 + 0 + 0) / 5.
	 */
	@Test
	public void finalGradeFollowsWeightsCountsAsAndMaxItems()
	{
		// Student 0 is Ann and student 1 is Ben, in the file's order.
		assertEquals(82.0, roster.getFinalPercentGrade(0).doubleValue(), 1e-9);
		assertEquals(30.0, roster.getFinalPercentGrade(1).doubleValue(), 1e-9);

		// Work that no active student has a grade for is left out, not counted as 0
		roster.addGradeItem("Course", 0);
		assertEquals(82.0, roster.getFinalPercentGrade(0).doubleValue(), 1e-9);

		// The only item in this roster has no grades, so the final grade is null rather than a
		// percentage.
		Roster empty = new Roster();
		empty.addGradeItem("New Group", 0);
		empty.mergeStudent(student("Eve, Ed", "444"));
		assertNull(empty.getFinalPercentGrade(0));
	}

	@Test
	public void writtenRosterReadsBackTheSame() throws Exception
	{
		String file = new File(tmp.getRoot(), "copy.gbk").getPath();
		// Changing the A bound before writing checks that bounds survive the file; the B bound
		// keeps its old value.
		roster.setLowerBoundForA(85);
		roster.writeToFile(file);

		Roster copy = new Roster();
		copy.readFromFile(file);
		assertEquals(file, copy.getFilename());
		// Only items are listed, in the file's order; a group such as Homework is not.
		assertArrayEquals(new String[] { "Exam", "HW1", "HW2", "HW3", "Project" }, copy.getGradeItems());
		assertEquals(2, copy.getMaxItems("Homework"));
		assertEquals(2, copy.getCountsAs("Project"));
		assertEquals(50.0, copy.getMaxGrade("Exam"), 0);
		assertEquals(85.0, copy.getLowerBoundForA(), 0);
		assertEquals(80.0, copy.getLowerBoundForB(), 0);
		assertEquals(2005, copy.getYear());
		assertEquals("COSC", copy.getDepartment());
		assertEquals("1", copy.getSection());
		assertEquals(3, copy.getNumStudents());
		// Cy, who has left, is read back as an inactive student.
		assertFalse(copy.getStudent(2).isActive);
		assertEquals(1002, copy.getStudent(1).id);
		assertEquals("ben@example.edu", copy.getStudent(1).email);
		assertEquals(82.0, copy.getFinalPercentGrade(0).doubleValue(), 1e-9);
	}

	@Test
	public void namesWithAmpersandOrLessThanReadBack() throws Exception
	{
		String file = new File(tmp.getRoot(), "copy.gbk").getPath();
		// Each of these values holds '&' or '<', which must survive the write and the read.
		roster.setDepartment("R&D");
		roster.setGradeItemName("Exam", "Q&A");
		roster.mergeStudent(student("Baker, Ann<TA>", "111-11-1111"));
		roster.writeToFile(file);

		Roster copy = new Roster();
		copy.readFromFile(file);
		assertEquals("R&D", copy.getDepartment());
		assertEquals("Q&A", copy.getGradeItems()[0]);
		assertEquals("Baker, Ann<TA>", copy.getStudent(0).name);
		// Ann's exam grade moves with the rename to Q&A, so her final stays at 82.
		assertEquals(82.0, copy.getFinalPercentGrade(0).doubleValue(), 1e-9);
	}

	/*
	 * The parser hands this name over in pieces: "Cole ", "&" and " Sons, Ben".
	 */
	@Test
	public void textReadInPiecesKeepsItsInnerSpaces() throws Exception
	{
		File file = tmp.newFile("pieces.gbk");
		FileWriter out = new FileWriter(file);
		// The &amp; entity splits the text, and the spaces on either side of it belong to the
		// name.
		out.write("<?xml version=\"1.0\"?>\n<roster>\n<student><name>Cole &amp; Sons, Ben</name></student>\n</roster>\n");
		out.close();

		roster.readFromFile(file.getPath());
		assertEquals("Cole & Sons, Ben", roster.getStudent(0).name);
	}

	@Test
	public void changingTheOccurrenceCountKeepsTheGrades()
	{
		// With two occurrences the columns are numbered, so Ann's single exam grade of 45 (90% of
		// 50) now sits under Exam1.
		assertTrue(roster.setMaxOccurs("Exam", 2));
		assertEquals(Double.valueOf(45), roster.getGrade(0, "Exam1"));

		assertTrue(roster.setMaxOccurs("Exam", 1));
		// Going back to one occurrence returns the grade to the plain name.
		assertEquals(Double.valueOf(45), roster.getGrade(0, "Exam"));
		assertEquals(82.0, roster.getFinalPercentGrade(0).doubleValue(), 1e-9);
	}

	@Test
	public void mergeMatchesBySsnKeepsGradesAndDeactivatesTheRest()
	{
		// Ben is matched by SSN despite his new name; Ed's SSN matches no one, so he is added;
		// Ann, not listed, is made inactive.
		roster.mergeClassRoster(new Student[] { student("Cole, Benjamin", "222-22-2222"), student("Eve, Ed", "444") });

		assertFalse(roster.getStudent(0).isActive);
		Student ben = roster.getStudent(1);
		assertTrue(ben.isActive);
		assertEquals("Cole, Benjamin", ben.name);
		assertEquals(1002, ben.id);
		assertEquals(Double.valueOf(30), ben.grades.get("Exam"));
		Student eve = roster.getStudent(3);
		assertEquals("Eve, Ed", eve.name);
		// A student who is added gets a four-digit ID from 1000 to 9999.
		assertTrue(eve.id >= 1000 && eve.id <= 9999);

		// A roster that could not be read changes nothing
		try
		{
			// Rejected with an exception; the check below shows that Ben is still active
			// afterwards.
			roster.mergeClassRoster(null);
			fail();
		} catch (IllegalArgumentException e)
		{
		}
		assertTrue(roster.getStudent(1).isActive);
	}

	/**
	 * Builds an active student with only a name and an SSN; the roster assigns the ID when the
	 * student is merged in.
	 */
	static Student student(String name, String ssn)
	{
		Student s = new Student();
		s.isActive = true;
		s.name = name;
		s.ssn = ssn;
		return s;
	}
}
