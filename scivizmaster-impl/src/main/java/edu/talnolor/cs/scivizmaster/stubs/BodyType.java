/*
 * One body as carried in an IterType's bodies array: a serializable bean of one int and seven
 * floats, each with a getter and setter.
 */
package edu.talnolor.cs.scivizmaster.stubs;

/**
 * One body of a snapshot: its number, mass, position and velocity.
 */
public class BodyType implements java.io.Serializable {
	private int nbody;
	private float mass;
	/**
	 * Position and velocity are held per axis as separate x, y and z floats.
	 */
	private float posx;
	private float posy;
	private float posz;
	private float velx;
	private float vely;
	private float velz;

	/**
	 * Leaves every field zero, so a serializer can build an empty body and then fill it through
	 * the setters.
	 */
	public BodyType() {
	}

	public int getNbody() {
		return nbody;
	}

	public void setNbody(int nbody) {
		this.nbody = nbody;
	}

	public float getMass() {
		return mass;
	}

	public void setMass(float mass) {
		this.mass = mass;
	}

	public float getPosx() {
		return posx;
	}

	public void setPosx(float posx) {
		this.posx = posx;
	}

	public float getPosy() {
		return posy;
	}

	public void setPosy(float posy) {
		this.posy = posy;
	}

	public float getPosz() {
		return posz;
	}

	public void setPosz(float posz) {
		this.posz = posz;
	}

	public float getVelx() {
		return velx;
	}

	public void setVelx(float velx) {
		this.velx = velx;
	}

	public float getVely() {
		return vely;
	}

	public void setVely(float vely) {
		this.vely = vely;
	}

	public float getVelz() {
		return velz;
	}

	public void setVelz(float velz) {
		this.velz = velz;
	}
}
