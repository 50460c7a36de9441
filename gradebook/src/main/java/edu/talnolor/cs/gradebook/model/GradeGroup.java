package edu.talnolor.cs.gradebook.model;

/**
 * This class represents a group of one or more similar 
 * items used to construct a gradebook
 */
public class GradeGroup extends GradeObject implements Cloneable {
    public int		maxItems;
    public GradeObject	items[];
    
    public GradeGroup() {
	super();
	// -1 is the value a new group starts with, before any limit is set.
	maxItems = -1;
	items = new GradeObject[0];
    }

    /**
     * Deep copy: each item is cloned in turn, so the copy shares no item objects with this group.
     */
    public Object clone() {
	GradeGroup group = new GradeGroup();

	group.name = name;
	group.maxGrade = maxGrade;
	group.weight = weight;

	group.maxItems = maxItems;
	group.items = new GradeObject[items.length];
	
	for(int i=0; i < items.length; i++) {
	    group.items[i] = (GradeObject)items[i].clone();
	}

	return(group);
    }
}
