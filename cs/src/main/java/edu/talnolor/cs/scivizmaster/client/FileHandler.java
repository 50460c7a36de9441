/*
 * Parses one snapshot block at a time from simulator text output into an IterType of bodies.
 * getNextIter reads a first line and skips two header lines. It then reads three runs of
 * num_bodies lines (masses, then positions, then velocities) and records the range of scaled
 * masses and squared scaled speeds. removeSpaceTokens cleans each split line so fixed token
 * indices can be used.
 */
package edu.talnolor.cs.scivizmaster.client;

import edu.talnolor.cs.scivizmaster.stubs.BodyType;
import edu.talnolor.cs.scivizmaster.stubs.IterType;

import java.io.BufferedReader;
import java.io.IOException;

public class FileHandler {

	public IterType getNextIter(int num_bodies, BufferedReader br) throws IOException
	{
		int i=0;
		
		System.out.println("STARTING");

		String line;
		line = br.readLine();
		System.out.println("FIRST LINE READ:"+line+"DANA");
		
		// A null first line means the reader is at end of input, and null tells the caller there
		// are no more snapshots.
		if(line == null)
		return null;

		// skip the two header lines that follow
		br.readLine();
		br.readLine();

		System.out.println("INIT ITERTYPE");
		IterType it = new IterType();
		it.setMaxmass(-1);
		it.setMinmass(1000000);

		it.setMaxvel(-1);
		it.setMinvel(1000000);		

		String s = br.readLine();
		String[] tokens;
		BodyType[] bodies = new BodyType[num_bodies];
		
		tokens = s.split("\\s");
		
		tokens = removeSpaceTokens(tokens);
		
		for(int p=0; p<tokens.length;p++)
		System.out.println(tokens[p]);
		
		i=0;
		while(i < num_bodies){
		
			bodies[i] = new BodyType();	

			bodies[i].setNbody(i);

			// Mass is the fourth token and is compared after scaling by 100, so a mass of 0.5
			// counts as 50 toward minmass and maxmass.
			bodies[i].setMass(Float.valueOf(tokens[3]));

			if((bodies[i].getMass()*100) > it.getMaxmass()) {				
				it.setMaxmass(bodies[i].getMass()*100);
			}
			if((bodies[i].getMass()*100) < it.getMinmass()) {
				it.setMinmass(bodies[i].getMass()*100);
			}	

			// Reading ahead at the end of each pass leaves tokens holding the first line of the
			// next run, so the position loop starts without another read. Input that ends
			// mid-block makes s null, and split then throws.
			s=br.readLine();
			tokens = s.split("\\s");
			tokens = removeSpaceTokens(tokens);
			i++;
		}

		i=0;
		
		System.out.println("MASSES COMPLETE");
		
		while(i < num_bodies){		
		
			bodies[i].setPosx(Float.valueOf(tokens[4]));
			bodies[i].setPosy(Float.valueOf(tokens[5]));
			bodies[i].setPosz(Float.valueOf(tokens[6]));
			i++;
			s=br.readLine();
			tokens = s.split("\\s");
			tokens = removeSpaceTokens(tokens);
		}

		i=0;
				
				
		System.out.println("POSSES COMPLETE");
		while(i < num_bodies){
{
		
			bodies[i].setVelx(Float.valueOf(tokens[4]));
			bodies[i].setVely(Float.valueOf(tokens[5]));
			bodies[i].setVelz(Float.valueOf(tokens[6]));

			//squared speed (velocities scaled by 100), tracked for min/max
			float speedSquared = bodies[i].getVelx()*100*(bodies[i].getVelx()*100) + bodies[i].getVely()*100*(bodies[i].getVely()*100)  + bodies[i].getVelz()*100*(bodies[i].getVelz()*100);
			// For velocity (0.01, 0.02, 0.02) the scaled components are 1, 2 and 2, so speedSquared
			// is about 9.
			if(speedSquared > it.getMaxvel()) {
				it.setMaxvel(speedSquared);
			}
			if(speedSquared < it.getMinvel()) {
				it.setMinvel(speedSquared);
			}	
}
			i++;
			// Skipping the read after the last velocity leaves the reader on the next snapshot's
			// first line for the following call.
			if(i != num_bodies){
				s=br.readLine();
				tokens = s.split("\\s");
				tokens = removeSpaceTokens(tokens);
			}			
		}

		System.out.println("VELS COMPLETE");

		it.setNbodies(i);
		it.setBodies(bodies);
	
		return it;
		
	}

		/**
		 * Splitting on single whitespace leaves empty strings between repeated spaces, so "  1  2"
		 * splits to ["", "", "1", "", "2"]. This shifts those entries out of s in place and
		 * returns a new array ["1", "2"].
		 */
		private String[] removeSpaceTokens(String[] s) {
			int length = s.length;
			int i = 0;
			while(i < length) {
				if(s[i].equals(" ")) {
					for(int j = i; j < (length-1); j++) {
						s[j] = s[j+1]; // shift
					}
					length--;
				} else if (s[i].equals("")) {
					for(int j = i; j < (length-1); j++) {
						s[j] = s[j+1]; // shift
					}
					length--;
				} else {
					i++;
				}
			}
			// copy new array of only real tokens
			String[] temp = new String[length];
			for ( i = 0; i < length; i++ ) {
				temp[i] = s[i];
			}
			return temp;
		}

}
