/*
 * Defines one static method, Main, whose body is empty.
 */
package test;

public class DbTest {
    
    public static void Main(String[] args) { 
    }
}
