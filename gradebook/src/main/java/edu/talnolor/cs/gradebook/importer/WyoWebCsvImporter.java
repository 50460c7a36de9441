package edu.talnolor.cs.gradebook.importer;

import com.Ostermiller.util.CSVParser;

import edu.talnolor.cs.gradebook.model.Student;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class imports class rosters from the WyoWeb system in
 * CSV file format.
 */
public final class WyoWebCsvImporter implements Importer {
    private static Logger logger = Logger.getLogger("edu.talnolor.cs.gradebook.importer.WyoWebCsvImporter");

    /**
     * This method reads a class roster to be used
     * for one class<p>
     * 
     * @param fileName The name of the file with the data.
     * 
     * @param department The department name string
     * 
     * @param course The course number string
     * 
     * @param section The course section string
     * 
     * @return An array of Student objects.
     * 
     */
    public Student[] importClassRoster(String fileName,
                                       String department,
                                       String course,
                                       String section) {
        BufferedReader          in;
        FileReader              reader;
        String[][]              values;
        // Stays empty if no "Last Name" header row is found, so an empty array is returned rather
        // than null.
        List students =         new ArrayList();
        
        // References to column values
        //
        final int LAST_NAME =   0;
        final int FIRST_NAME =  1;
        final int MIDDLE_INITIAL = 2;
        // Columns 4 and 5 are not read; email sits in column 6.
        final int SSN =         3;
        final int EMAIL =       6;

        try {
            // Open the input file
            reader = new FileReader(fileName);
            in = new BufferedReader(reader);
            // The whole file is parsed into rows of cells before any header check is made.
            values = CSVParser.parse(in);
            reader.close();
        }
        catch(IOException e) {
            logger.error("Unable to import '" + fileName + "': " + e);
            e.printStackTrace();
            return(null);
        }

        // Check the header lines, then read the student rows
        //
        for(int i=0; i < values.length; i++) {
            // Header rows may come in any order before the student rows, but each one found must
            // match the requested value exactly, case included, or the whole import returns null.
            if("Subject:".equals(values[i][0])) {
                if( !department.equals(values[i][1])) {
                    logger.error("Department mismatch.  Expecting: [" +
                                 department + "], got: [" + values[i][1] + "]");
                    return(null);
                }
            }
            else if("Course Number:".equals(values[i][0])) {
                if( !course.equals(values[i][1])) {
                    logger.error("Course number mismatch.  Expecting: [" +
                                 course + "], got: [" + values[i][1] + "]");
                    return(null);
                }
            }
            else if("Section:".equals(values[i][0])) {
                if( !section.equals(values[i][1])) {
                    logger.error("Course section mismatch.  Expecting: [" +
                                 section + "], got: [" + values[i][1] + "]");
                    return(null);
                }
            }
            else if("Last Name".equals(values[i][0])) {
                // Every row after the column header row is read as a student, through to the end
                // of the file, except rows too short to hold the e-mail column, such as a footer.
                i++; // Advance to next line to begin student data
                while(i < values.length) {
                    if(values[i].length <= EMAIL) {
                        i++;
                        continue;
                    }
                    Student s = new Student();
                    
                    s.isActive = true;
                    // For example department "COSC" and course "1010" give "COSC 1010"; the
                    // section is checked but not stored.
                    s.course = department + " " + course;
                    s.name = values[i][LAST_NAME] + ", " +
                        values[i][FIRST_NAME];
                    // The CSV parser gives "" for an empty cell, so a blank middle initial is left
                    // out rather than adding a trailing space to the name.
                    if(!"".equals(values[i][MIDDLE_INITIAL])) {
                        s.name = s.name + " " + values[i][MIDDLE_INITIAL];
                    }
                    
                    s.ssn = values[i][SSN];
                    s.email = values[i][EMAIL];                    
                    students.add(s);
                    i++;
                }
            }
        }

        return((Student[])students.toArray(new Student[0]));
    }                
}
