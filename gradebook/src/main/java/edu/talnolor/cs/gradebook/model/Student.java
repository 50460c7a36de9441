package edu.talnolor.cs.gradebook.model;

import java.util.HashMap;

/**
 * This class represents the data stored for a student in a class
 */
public class Student implements Cloneable {
    public boolean	isActive;
    public String	course;
    public String	name;
    public String	ssn;
    public int		id;
    public String	email;
    /**
     * Created for each new student, so two students never share one grades map unless one is set
     * by hand.
     */
    public HashMap	grades = new HashMap();

    /**
     * This method returns a copy of this object.
     */
    public Object clone() {
	Student s = new Student();

	s.isActive = isActive;
	s.course = course;
	s.name = name;
	s.ssn = ssn;
	s.id = id;
	s.email = email;

	// Copy the grades map (the map itself, not its values)
	//
	s.grades = (HashMap)((grades == null) ? null : grades.clone());
	
	return(s);	
    }

    /**
     * This method returns a string representing this Student Object
     */
    public String toString() {
	// The id and grades are left out of this text.
	return(new StringBuilder().
	       append("Student(Active: ").append(isActive).append(", ").
	       append("Course: ").append(course).append(", ").
	       append("Name: ").append(name).append(", ").
	       append("Ssn: ").append(ssn).append(", ").
	       append("email: ").append(email).append(")").toString());
    }
}
