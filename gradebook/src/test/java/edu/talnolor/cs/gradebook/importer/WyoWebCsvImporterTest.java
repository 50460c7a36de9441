/*
 * Tests the importer of roster export files. A small export is written into a temporary folder and
 * read back as Student objects. The checks cover names built from last name, first name and middle
 * initial, the course label, a trailing footer line, and the rule that subject, course number and
 * section in the header must all match the requested class.
 */
package edu.talnolor.cs.gradebook.importer;

import static org.junit.Assert.*;

import edu.talnolor.cs.gradebook.model.Student;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WyoWebCsvImporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a WyoWeb roster export with two students, one without a middle initial.
     */
    public static File rosterFile(File dir) throws Exception {
        // Public and static so that the user-interface test can feed this same file to its import
        // dialog.
        File file = new File(dir, "roster.txt");
        FileWriter out = new FileWriter(file);
        // The header lines give subject, course number and section, which the importer compares
        // with its arguments; the column line comes before the students.
        out.write("Class Roster\nSubject:,COSC\nCourse Number:,1010\nSection:,1\n"
                  + "Last Name,First Name,MI,SSN,Class,Major,E-mail\n"
                  + "Cole,Ben,R,222-22-2222,JR,MATH,ben@example.edu\n"
                  + "Eve,Ed,,444-44-4444,SO,COSC,ed@example.edu\n");
        out.close();
        return file;
    }

    @Test
    public void readsStudentsLeavingOutABlankMiddleInitial() throws Exception {
        Student[] st = new WyoWebCsvImporter().importClassRoster(rosterFile(tmp.getRoot()).getPath(), "COSC", "1010", "1");

        assertEquals(2, st.length);
        // The name is "Last, First MI"; when the initial is blank, as for Ed, no trailing space is
        // added.
        assertEquals("Cole, Ben R", st[0].name);
        assertEquals("Eve, Ed", st[1].name);
        assertEquals("COSC 1010", st[1].course);
        assertEquals("444-44-4444", st[1].ssn);
        assertEquals("ed@example.edu", st[1].email);
        assertTrue(st[1].isActive);
    }

    @Test
    public void skipsAFooterLineAfterTheStudents() throws Exception {
        File file = rosterFile(tmp.getRoot());
        // Opened for appending, so the footer line comes after both students.
        FileWriter out = new FileWriter(file, true);
        out.write("Total Students:,2\n");
        out.close();

        Student[] st = new WyoWebCsvImporter().importClassRoster(file.getPath(), "COSC", "1010", "1");

        assertEquals(2, st.length);
        assertEquals("Eve, Ed", st[1].name);
    }

    @Test
    public void headerMismatchGivesNull() throws Exception {
        String file = rosterFile(tmp.getRoot()).getPath();
        Importer importer = new WyoWebCsvImporter();

        assertNull(importer.importClassRoster(file, "MATH", "1010", "1"));
        assertNull(importer.importClassRoster(file, "COSC", "2020", "1"));
        // Section "01" fails against the file's "1", so the section is compared as text, not as a
        // number.
        assertNull(importer.importClassRoster(file, "COSC", "1010", "01"));
    }
}
