/*
 * Runs a whole visualization job inside its constructor: it launches the treecode simulator, hands
 * the output to SciVizMasterClient for upload, and tracks progress on the given Task. Progress
 * comes from polling the client's remaining count every half second until the task is done or
 * canceled. It then waits for every frame file in /tmp, joins them into an MNG animation with
 * convert, and shows it with display. A failed or interrupted process prints a message and returns
 * early, so the later steps never run.
 */
package edu.talnolor.cs.scivizmaster.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class ActualTask {

	
	private SciVizMasterClient client;
	
	
	
	ActualTask(Task t, String num_b, String theta,
			String outfile, String delTime, String tstop, String delOut, String mode, String iwidth,
			String iheight, String master, String factory, String gftp, String resid){
		System.out.println("Actual Task start");
		this.client = new SciVizMasterClient();


// EXPECTS t, nbody, dtime, tstop, dtout, mode, iwidth, iheight, resid
		t.setStatMsg("Executing Treecode.");
		String execPath = System.getenv("TREECODE_LOCATION");
		// TREECODE_LOCATION is joined directly to "treecode", so it must end with a path
		// separator. If the variable is unset, the command becomes "nulltreecode".
		String[] treecode_command  = {execPath+"treecode", "nbody="+num_b, "theta="+theta, "dtime="+delTime, "dtout="+delOut,
				"tstop="+tstop, "out="+outfile};
		try {
		    // The simulator's stdout, which nothing reads, is discarded, and its stderr is echoed
		    // line by line while it runs, so neither pipe fills up and stops it.
		    Process p = new ProcessBuilder(treecode_command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		    BufferedReader reader = new BufferedReader (new InputStreamReader(p.getErrorStream()));
		    String line = reader.readLine ();
		    
		    while(line != null) {
		    	System.out.println(line);
		    	line = reader.readLine ();
		    }
		    p.waitFor();
		    p.getInputStream().close();
		    p.getOutputStream().close();
		    p.getErrorStream().close();
		} catch (IOException e) {
		System.out.println("Treecode execution failed");
		return;
		}
		catch (InterruptedException e) {
			System.out.println("Treecode Interrupted");
			return;
		}

		
		// The value returned by initialize becomes both the task length and the number of frame
		// files to wait for.
		String argstr[] = {master, factory, gftp, outfile, num_b, mode, iwidth, iheight, resid};
		// start the upload
		t.setStatMsg("Uploading Iters.");
		int ni = client.initialize(argstr);
		
		t.setLength(ni);

		while (!(t.isCanceled()) && !(t.isDone())){

		try{
			System.out.println("STARTING SLEEP\n");
			Thread.sleep(500);
			int iremaining = client.getNRemaining();
			System.out.println("REMAINING: "+iremaining);
			// Progress is length minus remaining: with 40 iterations and 15 remaining, the status
			// reads "Completed 25 out of 40."
			t.setCurrent(t.getLength()-iremaining);

		if(t.getCurrent() >= t.getLength())
			t.setDone();

		System.out.println(t.getCurrent()+"\n");
		t.setStatMsg("Completed "+t.getCurrent()+" out of "+t.getLength()+".");
		}
		catch(InterruptedException e){System.out.println("ActualTask Interrupted\n");}
	
		}
		
		//last step - check that there are n pngs in /tmp and convert into mng
		while(!this.check(ni));
		// Runs only after check has seen every frame file, so the MNG is built from the complete
		// set, Iter0 to Iter(ni-1) in iteration order.
		String convert_command = "convert -delay 3 /tmp/Iter%d.png[0-" + (ni - 1) + "] ./out.mng";
		String display_command = "display ./out.mng";


		try {
		    Process p = Runtime.getRuntime().exec(convert_command );
		    p.waitFor();
		    BufferedReader reader = new BufferedReader (new InputStreamReader(p.getErrorStream()));
		    String line = reader.readLine ();
		    
		    while(line != null) {
		    	System.out.println(line);
		    	line = reader.readLine ();
		    }
		    p.getInputStream().close();
		    p.getOutputStream().close();
		    p.getErrorStream().close();

		    p = Runtime.getRuntime().exec(display_command);
		    p.waitFor();
		    reader = new BufferedReader (new InputStreamReader(p.getErrorStream()));
		    line = reader.readLine ();
		    
		    while(line != null) {
		    	System.out.println(line);
		    	line = reader.readLine ();
		    }
		    p.getInputStream().close();
		    p.getOutputStream().close();
		    p.getErrorStream().close();
		} catch (IOException e) {
		System.out.println("MNG construction or display execution failed");
		return;
		}
		catch (InterruptedException e) {
			System.out.println("MNG construction or display Interrupted");
			return;
		}

		System.out.println("Actual Task End");	
		
	}
	/**
	 * True only when /tmp/Iter0.png through /tmp/Iter(n-1).png all exist. The loop stops at the
	 * first missing file, and n of 0 yields true.
	 */
	private boolean check(int n){
	boolean check = true;
	for(int k=0;k<n && check;k++){
		File f = new File("/tmp/Iter"+k+".png");
		if(!f.exists()) {
			check = false;
		}
	}
	return check;
	}
}
