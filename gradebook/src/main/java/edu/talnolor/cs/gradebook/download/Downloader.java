/*
 * Declares the roster download contract: given login credentials, a year, a semester constant and
 * a course section, an implementation returns that section's students.
 */
package edu.talnolor.cs.gradebook.download;

import edu.talnolor.cs.gradebook.model.Student;

public interface Downloader
{
  public static final int SPRING = 1;
  public static final int SUMMER = 2;
  public static final int FALL = 3;
  
  public Student[] downloadClassRoster( String userid, String password, 
                                        int year, int semester, 
                                        String department, String course, 
                                        String section );
}
