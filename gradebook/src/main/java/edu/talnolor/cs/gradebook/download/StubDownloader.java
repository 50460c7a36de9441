/*
 * Returns a fixed roster of seven sample students without any network access, for use when this
 * class is named as the configured downloader. Every argument except course is ignored, and year
 * and semester are not checked.
 */
package edu.talnolor.cs.gradebook.download;

import edu.talnolor.cs.gradebook.model.Student;

import java.util.ArrayList;

/**
 * This is a dummy implementation. It just returns an array of test data.
 */
public class StubDownloader
    implements Downloader
{
  /** {@inheritDoc} */
  public Student[] downloadClassRoster( String userid, String password, int year,
                                        int semester, String department, String course,
                                        String section )
  {
    // A new list and new Student objects are built on each call, so changing the returned array
    // does not affect later calls.
    ArrayList<Student> students = new ArrayList<Student>();

    Student st = new Student();
    // Every entry is active and takes the requested course, so the roster appears to belong to
    // whatever section was asked for.
    st.isActive = true;
    st.course = course;
    st.name = "Summers, Buffy";
    st.ssn = "392-12-7436";
    st.email = "buffy@sunnydale.edu";
    students.add( st );

    st = new Student();
    st.isActive = true;
    st.course = course;
    st.name = "Rosenberg, Willow";
    st.ssn = "952-64-2788";
    st.email = "willow@sunnydale.edu";
    students.add( st );

    st = new Student();
    st.isActive = true;
    st.course = course;
    st.name = "Harris, Xander";
    st.ssn = "943-34-1234";
    st.email = "xharris@sunnydale.edu";
    students.add( st );

    st = new Student();
    st.isActive = true;
    st.course = course;
    st.name = "Summers, Dawn";
    st.ssn = "893-46-8674";
    st.email = "dawn@sunnydale.edu";
    students.add( st );

    st = new Student();
    st.isActive = true;
    st.course = course;
    st.name = "Spike";
    st.ssn = "666-66-6666";
    st.email = "spike@crypt.com";
    students.add( st );

    st = new Student();
    st.isActive = true;
    st.course = course;
    st.name = "Anya";
    st.ssn = "004-45-2745";
    st.email = "anya@vengeance.com";
    students.add( st );

    st = new Student();
    st.isActive = true;
    st.course = course;
    st.name = "Giles, Rupert";
    st.ssn = "082-34-1235";
    st.email = "ripper@watchers.com";
    students.add( st );

    // Passing an empty array gives back a Student[] sized to the list, here seven elements.
    return students.toArray( new Student[0] );

  }
}
