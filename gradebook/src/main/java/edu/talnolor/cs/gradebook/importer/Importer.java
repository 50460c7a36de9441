package edu.talnolor.cs.gradebook.importer;

import edu.talnolor.cs.gradebook.model.Student;

/**
 * Implementations are created by ImporterFactory through a public no-argument constructor and may
 * return null when the roster cannot be read or does not match.
 */
public interface Importer {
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
     * @return An array of Student object.
     * 
     */    
    public Student[] importClassRoster(String fileName,
	    String department,
	    String course,
	    String section);
}
