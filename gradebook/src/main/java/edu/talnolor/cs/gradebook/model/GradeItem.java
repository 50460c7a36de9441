package edu.talnolor.cs.gradebook.model;

/**
 * This class represents an item used to construct
 * a gradebook
 */
public class GradeItem extends GradeObject implements Cloneable {
    public int		maxOccurs;
    public int		countsAs;

    
    /**
     * By default an item occurs once and counts once.
     */
    public GradeItem() {
	super();
	maxOccurs = 1;
	countsAs = 1;
    }

    /**
     * Copies the base fields and both item counts so the copy stands on its own.
     */
    public Object clone() {
	GradeItem item = new GradeItem();

	item.name = name;
	item.maxGrade = maxGrade;
	item.weight = weight;
	item.countsAs = countsAs;
	item.maxOccurs = maxOccurs;
	
	return(item);	
    }
}
