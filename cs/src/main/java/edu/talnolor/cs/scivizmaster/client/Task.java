/*
 * The work behind a ProgressDialog and its progress. go starts an ActualTask on a background
 * thread, which runs the treecode simulator, uploads its output and then reports how far the
 * iterations have got through setLength, setCurrent, setStatMsg and setDone. The dialog's timer
 * reads the same values from the event thread, so they are volatile.
 */
package edu.talnolor.cs.scivizmaster.client;

public class Task {

  private volatile int length;
  private volatile int current;
  private volatile boolean done;
  private volatile boolean canceled;
  private volatile String statMsg;

  /**
   * The body count comes again with the other values in go.
   */
  public Task(String nbodies) {
  }

  /**
   * Takes the values in the order of the ProgressDialog constructor and hands them to
   * ActualTask, which expects them as: bodies, theta, treecode output file, dtime, tstop, dtout,
   * colour mode, image width, image height, master, factory, GridFTP server and resource id.
   */
  public void go(final String nbodies,
                 final String theta,
                 final String outfile,
                 final String dtime,
                 final String tstop,
                 final String dtout,
                 final String colortype,
                 final String iwidth,
                 final String iheight,
                 final String master,
                 final String factory,
                 final String gftp,
                 final String resid) {
    Thread worker = new Thread() {
      public void run() {
        new ActualTask(Task.this, nbodies, theta, outfile, dtime, tstop, dtout, colortype,
                       iwidth, iheight, master, factory, gftp, resid);
      }
    };
    worker.start();
  }

  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public int getCurrent() {
    return current;
  }

  public void setCurrent(int current) {
    this.current = current;
  }

  public boolean isDone() {
    return done;
  }

  public void setDone() {
    this.done = true;
  }

  public boolean isCanceled() {
    return canceled;
  }

  public String getMessage() {
    return statMsg;
  }

  public void setStatMsg(String statMsg) {
    this.statMsg = statMsg;
  }
}
