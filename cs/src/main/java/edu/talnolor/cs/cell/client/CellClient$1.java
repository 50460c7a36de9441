/*
 * Empty package-private class with no fields, methods or behavior.
 */
package edu.talnolor.cs.cell.client;

class CellClient$1 {
   
}
