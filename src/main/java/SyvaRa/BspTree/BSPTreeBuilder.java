/*
 * Declares an empty public class with no members.
 */
package SyvaRa.BspTree;

public class BSPTreeBuilder {

}
