package edu.talnolor.cs.scivizmaster.stubs;

/**
 * One snapshot of the simulation: its bodies, the image it is to be drawn into (size and colour
 * mode), and the ranges of scaled mass and squared scaled speed that the colours span.
 */
public class IterType implements java.io.Serializable {
	private int iter;
	private int mode;
	private int iwidth;
	private int iheight;
	private float minmass;
	private float maxmass;
	private float minvel;
	private float maxvel;
	private int nbodies;
	private BodyType[] bodies;

	public IterType() {
	}

	public int getIter() {
		return iter;
	}

	public void setIter(int iter) {
		this.iter = iter;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getIwidth() {
		return iwidth;
	}

	public void setIwidth(int iwidth) {
		this.iwidth = iwidth;
	}

	public int getIheight() {
		return iheight;
	}

	public void setIheight(int iheight) {
		this.iheight = iheight;
	}

	public float getMinmass() {
		return minmass;
	}

	public void setMinmass(float minmass) {
		this.minmass = minmass;
	}

	public float getMaxmass() {
		return maxmass;
	}

	public void setMaxmass(float maxmass) {
		this.maxmass = maxmass;
	}

	public float getMinvel() {
		return minvel;
	}

	public void setMinvel(float minvel) {
		this.minvel = minvel;
	}

	public float getMaxvel() {
		return maxvel;
	}

	public void setMaxvel(float maxvel) {
		this.maxvel = maxvel;
	}

	public int getNbodies() {
		return nbodies;
	}

	public void setNbodies(int nbodies) {
		this.nbodies = nbodies;
	}

	public BodyType[] getBodies() {
		return bodies;
	}

	public void setBodies(BodyType[] bodies) {
		this.bodies = bodies;
	}
}
