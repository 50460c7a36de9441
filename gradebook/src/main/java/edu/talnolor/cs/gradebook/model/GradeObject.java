package edu.talnolor.cs.gradebook.model;

/**
 * This class represents the base object used to construct
 * a gradebook
 */
public class GradeObject implements Cloneable {
    public String	name;
    public double	maxGrade;
    public double	weight;

    public GradeObject() {
	name = null;
	// New objects start with both the maximum grade and the weight at 100.
	maxGrade = 100.0;
	weight = 100.0;
    }

    /**
     * Subclasses override this so their own fields are copied as well.
     */
    public Object clone() {
	GradeObject obj = new GradeObject();
	
	obj.name = name;
	obj.maxGrade = maxGrade;
	obj.weight = weight;

	return(obj);
    }

    /**
     * This method returns a string representing this item:
     * its name, or an empty string if no name is set.
     *
     * @return String
     */
    public String toString() {
	// Null names are shown as an empty string so lists and tables never print "null".
	if(name == null) {
	    return("");
	}
	return(name);
    }
    
}
